/*
 * Holds a flow type's name, page name, administrators, subsystem and update time, all as strings.
 */
package com.sylarix.formflow.model;

import lombok.Data;

/**
 * 流程类型（公文类型）
 */
@Data
public class FlowType {
    private String id;
    private String name;
    private String pageName;
    private String adminUser;
    private String fileAdmin;
    private String sysId;
    private String updateTime;
}
