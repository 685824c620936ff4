/*
 * Rewrites the VALUES list of a parsed INSERT so it keeps only flow columns and their values, then
 * appends a generated ID when none is kept. The insert's column list and the expression list are
 * replaced together, so their lengths stay equal.
 */
package com.sylarix.intellisenseform.utils.sql.flow;

import cn.hutool.core.util.IdUtil;

import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitorAdapter;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;

public class FlowColumnValueVisitor extends ItemsListVisitorAdapter {

    private Insert insert;

    private List<String> flowColumnNames;

    public FlowColumnValueVisitor(Insert insert, List<String> flowColumnNames) {
        this.insert = insert;
        this.flowColumnNames = flowColumnNames;
    }

    @Override
    public void visit(ExpressionList expressionList) {
        List<Column> columns = insert.getColumns();
        List<Expression> expressions = expressionList.getExpressions();
        // Each column name is passed through TableColumnNameHelpers.toColumnName and upper-cased,
        // so flowColumnNames must hold upper-case names to match.
        List<Column> newColumns = columns.stream()
                .filter(column -> flowColumnNames.contains(TableColumnNameHelpers.toColumnName(column.getColumnName()).toUpperCase(Locale.ROOT)))
                .collect(Collectors.toList());

        // newColumns holds the same Column objects as columns, so indexOf gives each one's
        // position; with columns A,B,C, values 1,2,3 and B,C kept, the values become 2,3.
        List<Expression> newExpressions = newColumns.stream()
                // 找到列对应的下标值
                .map(columns::indexOf)
                // 根据下标值获取对应的值
                .map(expressions::get)
                .collect(Collectors.toList());

        addIDColumn(newColumns, newExpressions);

        insert.setColumns(newColumns);
        expressionList.setExpressions(newExpressions);
    }

    /**
     * 添加主键ID到流程字段
     *
     * @param newColumns     新列名
     * @param newExpressions 新列名对应的值
     */
    public void addIDColumn(List<Column> newColumns, List<Expression> newExpressions) {
        // 如果没有id字段，就添加一个
        boolean idExist = newColumns.stream().anyMatch(column -> "ID".equals(column.getColumnName().toUpperCase(Locale.ROOT)));
        // The check upper-cases the raw column name, so id or Id counts as present; the added
        // value is a quoted string literal.
        if (!idExist) {
            Column column = new Column();
            column.setColumnName("ID");
            newColumns.add(column);

            StringValue value = new StringValue();
            value.setValue(IdUtil.objectId());
            newExpressions.add(value);
        }
    }
}
