/*
 * Immutable value for one column of a table, compared by all four fields.
 */
package com.sylarix.intellisenseform.versiontasks.helpers.model;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 表的一列: 数据库元数据中的列, 或表单配置中的列(无类型和长度)
 */
@EqualsAndHashCode
@ToString
public class TableColumnItem {
    public final String tableName;
    public final String columnName;
    public final String type;
    public final int size;

    public TableColumnItem(String tableName, String columnName, String type, int size) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.type = type;
        this.size = size;
    }

    /**
     * Config columns use this form, leaving type null and size 0.
     */
    public TableColumnItem(String tableName, String columnName) {
        this(tableName, columnName, null, 0);
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * 查找用的键, 表名和列名不区分大小写: 数据库中的 CREATETIME 与配置中的 createTime 是同一列
     */
    public String getKey() {
        // E.g. table "t_form" and column "createTime" give "T_FORM.CREATETIME"; equals still
        // compares fields case-sensitively, so lookups should use this key.
        return (tableName + "." + columnName).toUpperCase(Locale.ROOT);
    }
}
