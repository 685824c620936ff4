/*
 * Pairs one department id with the users who manage it; FormPermission expands each pair into
 * per-user grants.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@ApiModel("部门及其分管人员")
@Data
public class DeptUserInfo {
    @ApiModelProperty("部门id")
    private String deptId;

    @ApiModelProperty("分管该部门的人员")
    private List<User> users;
}
