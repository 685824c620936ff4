/*
 * Snapshot of the acting user and their department as plain strings, including a full department
 * name; the no-argument constructor leaves all five fields null for setters or JSON to fill.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 当前操作人。全参构造按字段声明顺序传值：userId, userName, deptId, deptName, deptNameAll
 */
@ApiModel("操作人")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperationUser {
    @ApiModelProperty("用户id")
    private String userId;

    @ApiModelProperty("用户姓名")
    private String userName;

    @ApiModelProperty("部门id")
    private String deptId;

    @ApiModelProperty("部门名称")
    private String deptName;

    @ApiModelProperty("部门全称")
    private String deptNameAll;
}
