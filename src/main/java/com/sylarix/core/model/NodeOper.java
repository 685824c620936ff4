/*
 * One button toggle on a flow node; a missing enabled value reads as false.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 流程节点上的按钮设置
 */
@Data
public class NodeOper {
    @ApiModelProperty("按钮标识，如 save、submit、back")
    private String id;

    @ApiModelProperty("是否启用")
    private boolean enabled;
}
