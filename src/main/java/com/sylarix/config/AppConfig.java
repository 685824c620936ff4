/*
 * Binds properties under the "sinoform" prefix to feature switches, server URIs, cache durations
 * and i18n settings, with Lombok generating the accessors. After injection it prints the build
 * version to standard output, and getVersion reads that same build info.
 */
package com.sylarix.config;

import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@ConfigurationProperties("sinoform")
@Component
@Data
public class AppConfig {
    private boolean disableMobile;
    private boolean disableDashboard;
    private boolean disableApplication;
    private boolean disableFlowForm;
    private boolean disableResourceSync;
    private boolean disableRole;
    private boolean disableDept;
    private boolean disableApplicationRole;
    private boolean enableAuthInterceptor;
    private String workflowDesignServerUri;
    private String workflowServerUri;
    private String uiasServerUri;
    private I18N i18n;
    private boolean disableTableColumnAutoFormat;
    private List<String> deptLeaderRoles;
    /**
     * These two default to true and stay on unless the property sets them to false.
     */
    private boolean queryRecursionDept = true;
    private boolean draftPrintButton = true;
    /**
     * Read from "audit.log" outside the "sinoform" prefix, falling back to false when unset.
     */
    @Value("${audit.log: false}")
    private boolean enableAuditLog;
    private boolean enableRemovePublishedForm;
    private int userCacheTime;
    private int userRolesCacheTime;
    private int deptCacheTime;
    private int deptPathCacheTime;
    private boolean enableApplicationFormMigration;
    @Autowired
    private BuildProperties buildInfo;

    /**
     * Runs after injection, so buildInfo is already set when the version is printed.
     */
    @PostConstruct
    public void setup() {
        System.out.println("\n\n");
        System.out.println("智能表单 " + buildInfo.getVersion());
        System.out.println("\n\n");
    }

    /**
     * Declared by hand because version is not a field and Lombok generates no getter for it.
     */
    public String getVersion() {
        return buildInfo.getVersion();
    }
}
