/*
 * Minimal user reference with id, name and home department, shared by flow opinions, candidates,
 * dept managers and role pages.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@ApiModel("用户")
@Data
public class User {
    @ApiModelProperty("用户id")
    private String id;

    @ApiModelProperty("用户姓名")
    private String userName;

    @ApiModelProperty("所属部门id")
    private String deptId;

    @ApiModelProperty("所属部门名称")
    private String deptName;
}
