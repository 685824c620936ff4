/*
 * Form definition with its component layout, workflow configurations, viewers, creator, owning
 * application and a formType that tells workflow forms from plain ones.
 */
package com.sylarix.sdk.model;

import java.util.List;

import lombok.Data;

/**
 * 表单设计
 */
@Data
public class FormDesign {
    private String id;
    private String title;
    /**
     * A Boolean object, so it is null when the stored data does not set it.
     */
    private Boolean publishStatus;
    private FormConfig formConfig;
    private List<FlowConfig> flowConfigs;
    /**
     * 数据查看管理员
     */
    private List<?> viewers;
    private String createUserId;
    private String createUserName;
    private String createDeptId;
    private String createDeptName;
    private String createTime;
    private String updateTime;
    private String sysId;
    private String tableName;
    private String applicationId;
    /**
     * 1:带流程表单, 2:非流程表单
     */
    private Integer formType;
}
