package com.sylarix.interfaces;

import java.util.List;

import lombok.Data;

/**
 * A table to create ("insert") or extend ("update") with columns.
 */
@Data
public class TableChange {

    private String tableName;
    private String operation;
    private boolean primaryTable;
    private List<Column> columns;

}
