/*
 * Table definition for schema creation: a fixed name and description plus an ordered list of
 * columns that can keep growing.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * 建表用的表结构
 */
public class Table {
    public final String name;
    public final String description;
    public final List<TableColumn> columns = new ArrayList<>();

    public Table(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public void addColumn(TableColumn column) {
        columns.add(column);
    }

    public void addColumns(TableColumn... columns) {
        this.columns.addAll(Arrays.asList(columns));
    }

    /**
     * 主键列, 有多个时取第一个
     */
    public Optional<TableColumn> getPrimaryKey() {
        // Scans in insertion order, so with several key columns only the first added is reported;
        // the result is empty when no column is flagged as key.
        return columns.stream().filter(column -> column.isPrimaryKey).findFirst();
    }
}
