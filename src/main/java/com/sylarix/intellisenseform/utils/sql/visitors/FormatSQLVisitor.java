/*
 * Normalizes table and column names inside parsed statements in place. Column definitions go
 * through TableColumnNameHelpers.toColumnName, while selects, table references and column
 * expressions go through the three helper visitors. SELECT, CREATE TABLE, ALTER, UPDATE, DELETE
 * and INSERT are handled; other statement types fall through to the adapter and stay unchanged.
 */
package com.sylarix.intellisenseform.utils.sql.visitors;

import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.statement.StatementVisitorAdapter;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

public class FormatSQLVisitor extends StatementVisitorAdapter {
    /**
     * The helper visitors are created once per instance and reused for every statement this
     * visitor is given.
     */
    private final FormatSelectVisitor formatSelectVisitor = new FormatSelectVisitor();
    private final FormatTableNameVisitor formatTableNameVisitor = new FormatTableNameVisitor();
    private final FormatColumnInExpressionVisitor formatColumnInExpressionVisitor = new FormatColumnInExpressionVisitor();

    @Override
    public void visit(Select select) {
        select.getSelectBody().accept(formatSelectVisitor);
    }

    @Override
    public void visit(CreateTable createTable) {
        createTable.getTable().accept(formatTableNameVisitor);

        createTable.getColumnDefinitions().forEach(columnDefinition -> {
            String name = TableColumnNameHelpers.toColumnName(columnDefinition.getColumnName());
            columnDefinition.setColumnName(name);
        });

        // The null check lets tables declared without an index list pass.
        if (createTable.getIndexes() != null) {
            createTable.getIndexes().forEach(index -> {
                // Each index column is rebuilt from its formatted name and its original parameters.
                List<Index.ColumnParams> columns = index.getColumns().stream().map(columnParams -> {
                    String columnName = columnParams.getColumnName();
                    String formattedColumnName = TableColumnNameHelpers.toColumnName(columnName);
                    return new Index.ColumnParams(formattedColumnName, columnParams.getParams());
                }).collect(Collectors.toList());
                index.setColumns(columns);
            });
        }
    }

    @Override
    public void visit(Alter alter) {
        if (alter.getTable() != null) {
            alter.getTable().accept(formatTableNameVisitor);
        }
        alter.getAlterExpressions().forEach(alterExpression -> {
            // Alter expressions that carry no column data types are skipped; in the rest only the
            // column names are formatted.
            if (alterExpression.getColDataTypeList() == null) {
                return;
            }
            alterExpression.getColDataTypeList().forEach(columnDataType -> {
                String columnName = columnDataType.getColumnName();
                String formattedColumnName = TableColumnNameHelpers.toColumnName(columnName);
                columnDataType.setColumnName(formattedColumnName);
            });
        });
    }

    @Override
    public void visit(Update update) {
        update.getTable().accept(formatTableNameVisitor);
        // In each SET group both the target columns and the assigned expressions are formatted,
        // then the WHERE condition.
        update.getUpdateSets().forEach(updateSet -> {
            formatColumnInExpressionVisitor.format(updateSet.getColumns());
            formatColumnInExpressionVisitor.format(updateSet.getExpressions());
        });
        formatColumnInExpressionVisitor.format(update.getWhere());
    }

    @Override
    public void visit(Delete delete) {
        delete.getTable().accept(formatTableNameVisitor);
        formatColumnInExpressionVisitor.format(delete.getWhere());
    }

    @Override
    public void visit(Insert insert) {
        insert.getTable().accept(formatTableNameVisitor);
        // Only the table and the column list are formatted; a VALUES list is left as written.
        formatColumnInExpressionVisitor.format(insert.getColumns());
        if (insert.getSelect() != null) {
            // For INSERT ... SELECT the select goes back through this visitor's visit(Select), so
            // it is formatted like a standalone query.
            insert.getSelect().accept(this);
        }
    }
}
