/*
 * Describes one connector in a flow diagram between two node ids, with its bend points and the
 * flags that mark parallel-branch starts, ends and return lines.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 流程设计中的连线，由 Gson 从流程配置解析
 */
@Data
public class FlowLine {
    @ApiModelProperty("主键")
    private String id;

    @ApiModelProperty("路由名称")
    private String title;

    @ApiModelProperty("起始节点id")
    private String sourceRef;

    @ApiModelProperty("目标节点id")
    private String targetRef;

    /**
     * Each row is one bend point, given as an [x, y] pair.
     */
    @ApiModelProperty("连线折点坐标 [x, y]")
    private Double[][] path;

    /**
     * These flags are strings, not booleans, so the text "1" marks yes.
     */
    @ApiModelProperty("是否多分支开始，1 为是")
    private String isBeginSign;

    @ApiModelProperty("是否多分支结束，1 为是")
    private String isEndSign;

    @ApiModelProperty("是否需要返回线，0 为不需要")
    private String isNeedBack;

    @ApiModelProperty("参与者条件")
    private List<String> participantCondition;

    @ApiModelProperty("关联范围")
    private String relateRange;

    @ApiModelProperty("关联类型 same | cross | direct")
    private String relateType;
}
