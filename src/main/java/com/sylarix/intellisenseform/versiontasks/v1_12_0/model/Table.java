/*
 * Immutable pairing of a table name with its columns, compared by both.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * 表单配置中的表及其列
 */
@EqualsAndHashCode
@AllArgsConstructor
public class Table {
    public final String name;
    public final List<TableColumn> columns;
}
