/*
 * Holds a normalized database name with its major and minor version and builds one from JDBC
 * metadata values. create first looks for a compatible product reported under its prototype's name
 * and parses whichever version string reveals it. Otherwise it maps the product name to a short
 * abbreviation and keeps the metadata version numbers. The match and comparison methods then test
 * that result by name and version, and equality and hash code come from the three fields.
 */
package com.sylarix.intellisenseform.versiontasks.helpers.model;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;

/**
 * 数据库信息
 */
@EqualsAndHashCode
public class DatabaseProductionInfo {
    /**
     * Captures the text before the first space that is followed by a major.minor pair: for Apache
     * Derby 10.14 the groups are Apache Derby, 10 and 14.
     */
    public static final Pattern NAME_AND_VERSION_PATTERN = Pattern.compile("^(.+?) (\\d+)\\.(\\d+)");

    public final String name;
    public final int majorVersion;
    public final int minorVersion;

    /**
     * 数据名到数据库类型缩写的映射
     */
    public static final Map<String, String> DATABASE_ABBREVIATIONS = ImmutableMap
            .<String, String>builder()
            .put("DB2", "db2")
            .put("Oracle", "oracle")
            .put("MySQL", "mysql")
            .put("PostgreSQL", "postgresql")
            .put("H2", "h2")
            .put("HSQL Database Engine", "hsqldb")
            .put("Apache Derby", "derby")
            .put("Apache Ignite", "ignite")
            .put("MariaDB", "mariadb")
            .put("Informix", "informix")
            .put("Redshift", "redshift")
            .put("SQLite", "sqlite")
            .put("Microsoft SQL Server", "sqlserver")
            .put("DM DBMS", "dm")
            .put("TiDB", "tidb")
            .put("CockroachDB", "cockroachdb")
            .put("KingbaseES", "kingbase")
            .build();

    /**
     * 兼容实例到原型的映射，当产品名为原型且版本字符串中包含兼容实例名时，按版本字符串解析
     */
    public static final Map<String, String> DATABASE_COMPLIANT_MAP = ImmutableMap
            .<String, String>builder()
            .put("MariaDB", "MySQL")
            .put("TiDB", "MySQL")
            .put("CockroachDB", "PostgreSQL")
            .put("Redshift", "PostgreSQL")
            .put("KingBaseES", "PostgreSQL")
            .put("DM DBMS", "Oracle")
            .build();

    public DatabaseProductionInfo(final String name, final int majorVersion, final int minorVersion) {
        this.name = name;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public static DatabaseProductionInfo create(final String productionName,
        final String productionVersion, final int majorVersion, final int minorVersion,
        final String selectVersion) {
        // True when the product name contains a prototype and the given version string contains
        // one of its compatible names, for example product name MySQL with a version string
        // containing MariaDB.
        Function<String, Boolean> isCompliantDatabase = version -> DATABASE_COMPLIANT_MAP.entrySet().stream()
            .anyMatch(entry -> productionName.contains(entry.getValue()) && version.contains(entry.getKey()));

        if (isCompliantDatabase.apply(productionVersion)) {
            return parse(productionVersion);
        }

        if (isCompliantDatabase.apply(selectVersion)) {
            return parse(selectVersion);
        }

        // Keys are tested with startsWith against the product name; a name matching no key falls
        // through to its own lower-cased form.
        Optional<String> foundDbName = DATABASE_ABBREVIATIONS.entrySet()
            .stream()
            .filter(entry -> productionName.startsWith(entry.getKey()))
            .map(Map.Entry::getValue).findAny();

        return new DatabaseProductionInfo(foundDbName.orElse(productionName.toLowerCase(Locale.ROOT)), majorVersion,
            minorVersion);
    }

    public static DatabaseProductionInfo parse(final String nameAndVersion) {
        Matcher matcher = NAME_AND_VERSION_PATTERN.matcher(nameAndVersion);

        // find rather than matches lets text follow the minor version; with no match the whole
        // string becomes the name and both versions are 0.
        if (matcher.find()) {
            String name = matcher.group(1);
            int majorVersion = Integer.parseInt(matcher.group(2));
            int minorVersion = Integer.parseInt(matcher.group(3));

            // MariaDB 10.3 parses to mariadb, 10 and 3; a name not in the table is only
            // lower-cased.
            return new DatabaseProductionInfo(DATABASE_ABBREVIATIONS.getOrDefault(name,
                    name.toLowerCase(Locale.ROOT)), majorVersion, minorVersion);
        }

        return new DatabaseProductionInfo(nameAndVersion.toLowerCase(Locale.ROOT), 0, 0);
    }

    public boolean match(String name) {
        // Only the argument is lower-cased, so match("Oracle") still equals the stored
        // abbreviation oracle.
        return this.name.equals(name.toLowerCase(Locale.ROOT));
    }

    public boolean match(String name, int majorVersion) {
        return match(name) && this.majorVersion == majorVersion;
    }

    public boolean gt(int majorVersion, int minorVersion) {
        // Compares the major version first and the minor only on a tie: 5.7 is greater than 5.6
        // and 4.9 but not greater than 5.7.
        return (this.majorVersion > majorVersion
                || (this.majorVersion == majorVersion && this.minorVersion > minorVersion));
    }

    public boolean lt(int majorVersion, int minorVersion) {
        return (this.majorVersion < majorVersion
                || (this.majorVersion == majorVersion && this.minorVersion < minorVersion));
    }

    public boolean eq(int majorVersion, int minorVersion) {
        return this.majorVersion == majorVersion && this.minorVersion == minorVersion;
    }

    public boolean gte(int majorVersion, int minorVersion) {
        return eq(majorVersion, minorVersion) || gt(majorVersion, minorVersion);
    }

    public boolean lte(int majorVersion, int minorVersion) {
        return eq(majorVersion, minorVersion) || lt(majorVersion, minorVersion);
    }

    @Override
    public String toString() {
        return name + " " + majorVersion + "." + minorVersion;
    }
}
