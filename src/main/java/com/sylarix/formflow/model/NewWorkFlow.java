/*
 * Holds the inputs for creating a workflow as plain strings, with Lombok-generated accessors,
 * string form and equality. Admin name, admin and version start with default values; every other
 * field stays null until it is set.
 */
package com.sylarix.formflow.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated equals and hashCode compare every field, so two separate instances holding the
 * same values are equal.
 */
@ToString
@EqualsAndHashCode
public class NewWorkFlow {
    //管理员姓名
    @Getter
    @Setter
    private String adminName="admin";
    //管理员工号
    @Getter
    @Setter
    private String admin="1";
    //版本号
    @Getter
    @Setter
    private String version="1";
    //流程启动时间
    @Getter
    @Setter
    private String startupTime;
    //流程名字
    @Getter
    @Setter
    private String name;
    //所属系统id
    @Getter
    @Setter
    private String sysId;
    //创建者姓名
    @Getter
    @Setter
    private String owners;
    //所属部门id
    @Getter
    @Setter
    private String depId;
    //所属分类id
    @Getter
    @Setter
    private String flowtypeId;
    //所属机构id
    @Getter
    @Setter
    private String orgId;
    //表单名字
    @Getter
    @Setter
    private String form;
}
