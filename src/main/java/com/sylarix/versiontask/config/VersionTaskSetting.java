/*
 * Holds the settings bound from properties under the versiontask prefix and validated at bind
 * time. It also takes two values injected from database.type and spring.datasource.url, and an
 * optional BuildProperties. Two values are derived rather than stored: the database type comes
 * from the explicit setting, the application-level type or the JDBC URL, and the current version
 * from the explicit setting or the build version. toString, equals and hashCode go through these
 * derived getters, so they reflect resolved values and re-parse the URL on each call.
 */
package com.sylarix.versiontask.config;

import static com.sylarix.versiontask.VersionTaskConstants.LOCK_MAX_ACTIVE;
import static com.sylarix.versiontask.VersionTaskConstants.VERSION_TASK_LOG_TABLE_NAME;
import static com.sylarix.versiontask.VersionTaskConstants.VERSION_TASK_LOG_TABLE_NAME_MAX_LENGTH;

import com.sylarix.versiontask.util.StringHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.info.BuildProperties;
import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;

/**
 * @description VersionTask配置文件类
 */
@ConfigurationProperties(prefix = "versiontask")
@Validated
public class VersionTaskSetting {

    /**
     * 数据源url的正则表达式，目前只提取数据库类型
     */
    private final static Pattern DATASOURCE_URL_PATTERN = Pattern.compile("jdbc:([^:]+):.+");

    /**
     * 应用配置的数据库类型（可不配置）
     */
    @Value("${database.type:}")
    private String appDataBaseType;

    /**
     * 数据源JDBC的url（可不配置）
     */
    @Value("${spring.datasource.url:}")
    private String dataSourceUrl;

    /**
     * VersionTask配置的数据库类型（可不配置）
     */
    private String dataBaseType;

    /**
     * 是否禁用VersionTask功能
     * default value = false
     */
    private boolean disable;

    /**
     * 启动初始化失败时退出应用
     * default value = true
     */
    private boolean exitAppWhenFailure = true;

    /**
     * 初始版本号
     * default value = 0.0.1
     */
    @javax.validation.constraints.Pattern(regexp = "^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$", message = "initialVersion配置不符合语义化版本的规则。正确的示例：1.12.0、1.12.1、1.13.0-alpha.0")
    private String initialVersion = "0.0.1";

    /**
     * 当前版本号
     * default value is getting from springboot-buildProperties
     */
    @javax.validation.constraints.Pattern(regexp = "^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$", message = "currentVersion配置不符合语义化版本的规则。正确的示例：1.12.0、1.12.1、1.13.0-alpha.0")
    private String currentVersion;

    /**
     * VersionTask日志表名称
     * default value = VERSION_TASK_LOG
     */
    @javax.validation.constraints.Pattern(regexp = "^[A-Z][A-Z_\\d]+$", message = "日志表名称必须采用全部大写加下划线的写法，如：CUSTOM_VERSION_TASK_LOG")
    @Size(max = VERSION_TASK_LOG_TABLE_NAME_MAX_LENGTH)
    private String logTableName = VERSION_TASK_LOG_TABLE_NAME;

    /**
     * VersionTask锁的最大激活时常（单位s）
     * default value = {@link com.sylarix.versiontask.VersionTaskConstants#LOCK_MAX_ACTIVE}
     */
    private long lockMaxActive = LOCK_MAX_ACTIVE;

    /**
     * Present only when a BuildProperties bean exists; it is used solely as the fallback source
     * for the current version.
     */
    private final BuildProperties buildProperties;

    @Autowired
    public VersionTaskSetting(@Nullable BuildProperties buildProperties) {
        this.buildProperties = buildProperties;
    }

    public String getDataBaseType() {
        // The configured versiontask type, then database.type, then the type parsed from the URL
        // are handed in that order to StringHelpers.getNonEmptyString, which picks the result.
        // Java evaluates all arguments first, so the URL is parsed on every call even when an
        // earlier value is set.
        return StringHelpers.getNonEmptyString(dataBaseType, appDataBaseType, getDataBaseTypeFromDataBaseUrl());
    }

    /**
     * 根据数据源的url获取数据库的类型
     *
     * @return mysql, oracle, etc
     */
    public String getDataBaseTypeFromDataBaseUrl() {
        // When spring.datasource.url is not configured, the injected default is empty, and this
        // returns null instead of trying the pattern.
        if (StringUtils.isEmpty(dataSourceUrl)) {
            return null;
        }
        String val = null;
        Matcher matcher = DATASOURCE_URL_PATTERN.matcher(dataSourceUrl);
        if (matcher.find()) {
            val = matcher.group(1);
        }
        return val;
    }

    public String getCurrentVersion() {
        // The explicit versiontask.currentVersion comes first, then the build version. When
        // neither exists, only null candidates reach the helper.
        return StringHelpers.getNonEmptyString(currentVersion,
                buildProperties != null ? buildProperties.getVersion() : null);
    }

    /**
     * Used by the startup log. It prints the resolved database type and current version, not the
     * raw fields, and leaves out the URL, the application-level type, lockMaxActive and
     * buildProperties.
     */
    @Override
    public String toString() {
        return "VersionTaskSetting{" +
                "databaseType=" + getDataBaseType() +
                ", disable=" + disable +
                ", exitAppWhenFailure=" + exitAppWhenFailure +
                ", initialVersion='" + initialVersion + '\'' +
                ", currentVersion='" + getCurrentVersion() + '\'' +
                ", logTableName='" + logTableName + '\'' +
                '}';
    }

    public String getAppDataBaseType() {
        return this.appDataBaseType;
    }

    public String getDataSourceUrl() {
        return this.dataSourceUrl;
    }

    public boolean isDisable() {
        return this.disable;
    }

    public boolean isExitAppWhenFailure() {
        return this.exitAppWhenFailure;
    }

    public String getInitialVersion() {
        return this.initialVersion;
    }

    public String getLogTableName() {
        return this.logTableName;
    }

    public long getLockMaxActive() {
        return this.lockMaxActive;
    }

    public BuildProperties getBuildProperties() {
        return this.buildProperties;
    }

    public void setAppDataBaseType(String appDataBaseType) {
        this.appDataBaseType = appDataBaseType;
    }

    public void setDataSourceUrl(String dataSourceUrl) {
        this.dataSourceUrl = dataSourceUrl;
    }

    public void setDataBaseType(String dataBaseType) {
        this.dataBaseType = dataBaseType;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setExitAppWhenFailure(boolean exitAppWhenFailure) {
        this.exitAppWhenFailure = exitAppWhenFailure;
    }

    public void setInitialVersion(String initialVersion) {
        this.initialVersion = initialVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setLogTableName(String logTableName) {
        this.logTableName = logTableName;
    }

    public void setLockMaxActive(long lockMaxActive) {
        this.lockMaxActive = lockMaxActive;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VersionTaskSetting)) {
            return false;
        }
        final VersionTaskSetting other = (VersionTaskSetting) o;
        // The other side's canEqual is asked too, so a subclass that narrows canEqual can refuse
        // equality with a plain VersionTaskSetting and keep equals symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$appDataBaseType = this.getAppDataBaseType();
        final Object other$appDataBaseType = other.getAppDataBaseType();
        if (this$appDataBaseType == null ? other$appDataBaseType != null
                : !this$appDataBaseType.equals(other$appDataBaseType)) {
            return false;
        }
        final Object this$dataSourceUrl = this.getDataSourceUrl();
        final Object other$dataSourceUrl = other.getDataSourceUrl();
        if (this$dataSourceUrl == null ? other$dataSourceUrl != null
                : !this$dataSourceUrl.equals(other$dataSourceUrl)) {
            return false;
        }
        final Object this$dataBaseType = this.getDataBaseType();
        final Object other$dataBaseType = other.getDataBaseType();
        if (this$dataBaseType == null ? other$dataBaseType != null
                : !this$dataBaseType.equals(other$dataBaseType)) {
            return false;
        }
        if (this.isDisable() != other.isDisable()) {
            return false;
        }
        if (this.isExitAppWhenFailure() != other.isExitAppWhenFailure()) {
            return false;
        }
        final Object this$initialVersion = this.getInitialVersion();
        final Object other$initialVersion = other.getInitialVersion();
        if (this$initialVersion == null ? other$initialVersion != null
                : !this$initialVersion.equals(other$initialVersion)) {
            return false;
        }
        final Object this$currentVersion = this.getCurrentVersion();
        final Object other$currentVersion = other.getCurrentVersion();
        if (this$currentVersion == null ? other$currentVersion != null
                : !this$currentVersion.equals(other$currentVersion)) {
            return false;
        }
        final Object this$logTableName = this.getLogTableName();
        final Object other$logTableName = other.getLogTableName();
        if (this$logTableName == null ? other$logTableName != null
                : !this$logTableName.equals(other$logTableName)) {
            return false;
        }
        if (this.getLockMaxActive() != other.getLockMaxActive()) {
            return false;
        }
        final Object this$buildProperties = this.getBuildProperties();
        final Object other$buildProperties = other.getBuildProperties();
        if (this$buildProperties == null ? other$buildProperties != null
                : !this$buildProperties.equals(other$buildProperties)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add state can override this to accept only their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof VersionTaskSetting;
    }

    /**
     * Uses the same getters as equals, so equal settings hash alike. Each value is folded in as
     * result * 59 + its hash, with 43 for null and 79 or 97 for true or false.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $appDataBaseType = this.getAppDataBaseType();
        result = result * 59 + (($appDataBaseType == null) ? 43 : $appDataBaseType.hashCode());
        final Object $dataSourceUrl = this.getDataSourceUrl();
        result = result * 59 + (($dataSourceUrl == null) ? 43 : $dataSourceUrl.hashCode());
        final Object $dataBaseType = this.getDataBaseType();
        result = result * 59 + (($dataBaseType == null) ? 43 : $dataBaseType.hashCode());
        result = result * 59 + (this.isDisable() ? 79 : 97);
        result = result * 59 + (this.isExitAppWhenFailure() ? 79 : 97);
        final Object $initialVersion = this.getInitialVersion();
        result = result * 59 + (($initialVersion == null) ? 43 : $initialVersion.hashCode());
        final Object $currentVersion = this.getCurrentVersion();
        result = result * 59 + (($currentVersion == null) ? 43 : $currentVersion.hashCode());
        final Object $logTableName = this.getLogTableName();
        result = result * 59 + (($logTableName == null) ? 43 : $logTableName.hashCode());
        final long $lockMaxActive = this.getLockMaxActive();
        // The long is folded to an int by XOR of its high and low 32 bits. The default of 1800
        // seconds has a zero high word, so it adds 1800 as is.
        result = result * 59 + (int) ($lockMaxActive >>> 32 ^ $lockMaxActive);
        final Object $buildProperties = this.getBuildProperties();
        result = result * 59 + (($buildProperties == null) ? 43 : $buildProperties.hashCode());
        return result;
    }
}
