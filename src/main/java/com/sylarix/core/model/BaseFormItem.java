/*
 * Locates a dashboard statistics field: its table name, the alias used in queries, and whether it
 * is main-table.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 仪表盘统计中的字段所在表：主表别名为 m，子表别名为子表组件的字段名
 */
@Data
public class BaseFormItem {
    @ApiModelProperty("字段所在表名")
    private String tableName;

    @ApiModelProperty("表别名")
    private String alias;

    @ApiModelProperty("是否主表字段")
    private boolean main;
}
