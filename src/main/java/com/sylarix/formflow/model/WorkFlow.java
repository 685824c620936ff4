/*
 * Holds a workflow configuration as a mutable bean, with Lombok-generated accessors, toString,
 * equals and hashCode over all fields. Several fields start with defaults, so a freshly built
 * instance is not all nulls.
 */
package com.sylarix.formflow.model;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 流程配置实体类，包括基本信息、节点信息、链接线信息
 */
@ToString
@EqualsAndHashCode
public class WorkFlow {
    @Getter
    @Setter
    private String id;
    @Getter
    @Setter
    private String admin;
    @Getter
    @Setter
    private String adminName;
    /**
     * copy is a Boolean object that defaults to false, so it can still be set to null.
     */
    @Getter
    @Setter
    private Boolean copy=false;
    @Getter
    @Setter
    private String createTime;
    @Getter
    @Setter
    private String flowTypeId;
    @Getter
    @Setter
    private String flowTypeName;
    /**
     * flowTypes has no initializer and stays null until set, unlike the other lists.
     */
    @Getter
    @Setter
    private List<FlowType> flowTypes;
    @Getter
    @Setter
    private String isAutoCreate="1";
    @Getter
    @Setter
    private String name;
    @Getter
    @Setter
    private String ownerNames;
    @Getter
    @Setter
    private String sortFlag="";
    @Getter
    @Setter
    private String sortId="";
    @Getter
    @Setter
    private String sortName="";
    @Getter
    @Setter
    private String startupTime;
    @Getter
    @Setter
    private String subFileTypes="";
    @Getter
    @Setter
    private String sysId;
    @Getter
    @Setter
    private String updateTime;
    @Getter
    @Setter
    private String waitdoURL;
    @Getter
    @Setter
    private String waitdoURLName;
    /**
     * variableds starts as an empty ArrayList, so callers can add to it without a null check
     * unless a setter replaces it.
     */
    @Getter
    @Setter
    private List<String> variableds=new ArrayList<>();
    /**
     * version is an Integer starting at 1, while NewWorkFlow keeps version as the string "1", so
     * copying between them needs a conversion.
     */
    @Getter
    @Setter
    private Integer version=1;
    @Getter
    @Setter
    private String workflow_expand;
    @Getter
    @Setter
    private String z_STATUS="1";
    @Getter
    @Setter
    private String isNotify="0";
    @Getter
    @Setter
    private String notifyType="";
    @Getter
    @Setter
    private String form;
    /**
     * nodes and linkLines start as empty mutable lists and take part in equals and hashCode.
     */
    @Getter
    @Setter
    private List<Node> nodes=new ArrayList<>();
    @Getter
    @Setter
    private List<LinkLine> linkLines=new ArrayList<>();
}
