/*
 * Normalises version strings, parses them as semantic versions and checks them against an
 * inclusive range.
 */
package com.sylarix.versiontask.util;

import com.github.zafarkhaja.semver.Version;

import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

public class VersionHelpers {
    /**
     * Cuts at the first hyphen and then strips one leading "v" or "V", so "V1.2.3-SNAPSHOT"
     * becomes "1.2.3". Null or empty input gives null.
     */
    public static String formatVersion(String version) {
        if (StringUtils.isEmpty(version)) {
            return null;
        }
        if (version.contains("-")) {
            version = version.substring(0, version.indexOf("-"));
        }
        boolean isStartWithV = version.startsWith("V") || version.startsWith("v");
        return isStartWithV ? version.substring(1) : version;
    }

    @Nullable
    public static Version parseVersion(String version) {
        String formattedVersion = VersionHelpers.formatVersion(version);
        if (StringUtils.isEmpty(formattedVersion)) {
            return null;
        }
        // A string that is not a valid semantic version makes Version.valueOf throw instead of
        // returning null.
        return Version.valueOf(formattedVersion);
    }

    /**
     * 匹配版本区间（闭区间）
     */
    public static boolean matchVersionRange(String version, String startVersionInclusive, String endVersionInclusive) {
        Version parsedVersion = VersionHelpers.parseVersion(version);
        Version parsedStartVersion = VersionHelpers.parseVersion(startVersionInclusive);
        Version parsedEndVersion = VersionHelpers.parseVersion(endVersionInclusive);

        // An unparsable or empty version never matches. A missing start or end bound is left open,
        // so "1.5.0" with start "1.0.0" and an empty end matches.
        if(parsedVersion == null) {
            return false;
        }

        return (parsedStartVersion == null || parsedVersion.compareTo(parsedStartVersion) >= 0)
                && (parsedEndVersion == null || parsedVersion.compareTo(parsedEndVersion) <= 0);
    }

}
