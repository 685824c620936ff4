/*
 * Builds an ALTER TABLE … ADD (…) statement from a table change's column list and runs it through
 * the injected JdbcTemplate, with each column's type text coming from getTypeString.
 */
package com.sylarix.interfaces;

import cn.hutool.core.collection.CollUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractTableProcessInterface implements TableProcessInterface {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Joins columns as name-type pairs with commas, so columns a INT and b TEXT give "a INT,b
     * TEXT"; a null or empty list gives "".
     */
    public String productAlertColumnStr(List<Column> columns) {
        StringBuilder stringBuilder = new StringBuilder();
        if(CollUtil.isNotEmpty(columns)) {
            for (Column column : columns) {
                stringBuilder.append(column.getName())
                        .append(" ")
                        .append(getTypeString(column))
                        .append(",");
            }
        }
        // drop the trailing comma
        if (stringBuilder.length() == 0) {
            return "";
        }
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }

    @Override
    public void addColumn(TableChange tableChange) {
        // Skips null or empty column lists, so no empty "add ()" statement is ever executed.
        if(CollUtil.isNotEmpty(tableChange.getColumns())) {
            StringBuilder stringBuilder = new StringBuilder();
            String columnStr = productAlertColumnStr(tableChange.getColumns());
            stringBuilder
                    .append("alter table ")
                    .append(tableChange.getTableName())
                    .append(" add ")
                    .append("(")
                    .append(columnStr)
                    .append(")");
            // Runs immediately; JdbcTemplate reports failures as DataAccessException.
            jdbcTemplate.execute(stringBuilder.toString());
        }
    }
}
