/*
 * Builds a CREATE TABLE statement from a Table model, using the column type mapper chosen for the
 * database type.
 */
package com.sylarix.versiontask.dao.impl.ddlutils;

import com.sylarix.versiontask.dao.impl.ddlutils.mapper.DataTypeMapper;
import com.sylarix.versiontask.dao.impl.ddlutils.mapper.DataTypeMapperGenerator;
import com.sylarix.versiontask.dao.impl.ddlutils.model.Table;

import java.util.stream.Collectors;

/**
 * DDLUtils
 */
public class DdlUtils {

    /**
     * 构造创建表的sql
     *
     * @param table  表
     * @param dbType 数据库类型
     * @return 创建表的sql
     */
    public static String toSql(Table table, String dbType) {

        // Database types that are not Oracle-like fall back to the MySQL mapper, and a null dbType
        // fails inside isOracle.
        DataTypeMapper mapper = DataTypeMapperGenerator.get(dbType);

        // 构造字段sql
        String columnSql = table.columns.stream().map(tableColumn -> String.format(
            "%s %s %s",
            tableColumn.name,
            // 获取数据类型
            mapper.getDataType(tableColumn.type, tableColumn.length),
            // 空约束
            (tableColumn.isNotNull || tableColumn.isPrimaryKey) ? "NOT NULL" : ""
        ).trim()).collect(Collectors.joining(", "));
        // 获取主键
        String primaryKeySql = table.getPrimaryKey().map(tableColumn -> ", PRIMARY KEY(" + tableColumn.name + ")")
            .orElse("");

        // For the lock table on MySQL this yields CREATE TABLE VERSION_TASK_LOCK(LOG_TABLE_NAME
        // VARCHAR(255) NOT NULL, UPDATE_TIME DATETIME, PRIMARY KEY(LOG_TABLE_NAME)); trim drops
        // the trailing space left by an empty constraint, and primary key columns always get NOT
        // NULL.
        return String.format("CREATE TABLE %s(%s%s)", table.name, columnSql, primaryKeySql);
    }
}
