/*
 * Declares schema-change operations: checking need, applying TableChange lists, column type text,
 * adding columns and insert SQL.
 */
package com.sylarix.interfaces;

import java.util.List;

public interface TableProcessInterface {

    boolean isNeedTableChange();
    void processDate(List<TableChange> tableChanges);

    String getTypeString(Column column);

    void addColumn(TableChange change);

    String buildInsertSql(TableChange change);
}
