/*
 * Minimal department reference: an id plus deptName, with no hierarchy or member data.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 流程候选部门及授权部门；与统一授权的 com.sylarix.formflow.vo.Dept 形状不同
 */
@ApiModel("部门")
@Data
public class Dept {
    @ApiModelProperty("部门id")
    private String id;

    @ApiModelProperty("部门名称")
    private String deptName;
}
