/*
 * Renames a visited table to the SQL identifier form, skipping the exact lower-case name dual.
 */
package com.sylarix.intellisenseform.utils.sql.visitors;

import com.google.common.collect.ImmutableList;
import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import java.util.List;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItemVisitorAdapter;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * 表名格式化访问器
 */
public class FormatTableNameVisitor extends FromItemVisitorAdapter {
    /**
     * 不做格式化的表名
     */
    private final static List<String> IGNORE_CASE_TABLES = ImmutableList.of("dual");

    @Override
    public void visit(Table table) {
        String tableName = table.getName();
        // The check is case-sensitive, so DUAL is passed on to formatting, which leaves it
        // unchanged because it is already upper-case.
        if (IGNORE_CASE_TABLES.contains(tableName)) {
            return;
        }
        table.setName(TableColumnNameHelpers.toColumnName(table.getName()));
    }

    @Override
    public void visit(SubSelect subSelect) {
        // do nothing.
        super.visit(subSelect);
    }

}
