/*
 * Mutable holder for one workflow node's settings: string flags, string arrays and x/y
 * coordinates; Lombok generates its accessors, equals, hashCode and toString from every field.
 */
package com.sylarix.formflow.model;

import lombok.Data;

@Data
public class Node {
    private String appName;
    private String assignDepartmentName;
    private String assignPersonName;
    /**
     * Flags such as isEdit start as the text "0" or "1", not as booleans, and equality compares
     * them as strings.
     */
    private String limitRoleType = "";
    private String assignPerson;
    private String[] buttons;
    private String cando = "|";
    private String candoName;
    private String childFlowAttribute = "0";
    /**
     * 子流程名称
     */
    private String childFlowName;
    private String[] decisions;
    private String deptId;
    private String deptLevel;
    private String editable;
    private String flag;
    private String id;
    private String invokeLabel;
    private String isEdit = "0";
    private String isNotify = "0";
    private String isSendWaitNotify = "0";
    private String isStart;
    private String isVisible = "1";
    private String label;
    private String lineSequnce;
    private String nodeIdeaIsVisible = "0";
    private String organization;
    private String overModified = "0";
    private String overNotifyType;
    private String processStatus;
    private String roleNames;
    private String roles;
    /**
     * 子意见数组
     */
    private String[] subIdeaArr;
    private String[] subSignArr;
    private String type;
    private String vbCproperty;
    private String vbNodeEno;
    private String vbNodeId;
    private String vbNodeType;
    private String waitModified = "0";
    private String workflowId;
    /**
     * Boxed coordinates stay null until set, unlike the defaulted string fields.
     */
    private Integer x;
    private Integer y;
    private String zwhen;
}
