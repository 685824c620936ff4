/*
 * Department picked for a flow scope; unlike Dept, its display name is held in title, not
 * deptName.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@ApiModel("选中的部门（流程部门范围、节点过滤部门）")
@Data
public class SelectedDept {
    @ApiModelProperty("部门id")
    private String id;

    @ApiModelProperty("部门名称")
    private String title;
}
