/*
 * Rewrites identifiers across a SELECT tree in place. Set operations are split into their
 * branches. Each plain select has its output items, its FROM and JOIN tables, and the columns in
 * ON, WHERE, ORDER BY, GROUP BY and HAVING formatted. Subqueries in FROM feed back into this same
 * visitor through a nested adapter, so nesting of any depth is handled.
 */
package com.sylarix.intellisenseform.utils.sql.visitors;

import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.FromItemVisitorAdapter;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitorAdapter;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * 格式化 SELECT 访问器
 */
public class FormatSelectVisitor extends SelectVisitorAdapter {
    private final FormatTableNameVisitor formatTableNameVisitor = new FormatTableNameVisitor();
    /**
     * The nested adapter holds this visitor so that a FROM subquery follows the same rules. It
     * only stores the reference during field initialisation and calls back into it later.
     */
    private final SubSelectVisitor subSelectVisitor = new SubSelectVisitor(this);
    private final FormatColumnInExpressionVisitor formatColumnInExpressionVisitor = new FormatColumnInExpressionVisitor();

    @Override
    public void visit(SetOperationList setOpList) {
        setOpList.getSelects().forEach(selectBody -> selectBody.accept(this));
    }

    @Override
    public void visit(PlainSelect plainSelect) {
        plainSelect.getSelectItems().forEach(item -> {
            item.accept(new FormatTableColumnVisitor());
        });
        if (plainSelect.getFromItem() != null) {
            // Each visitor acts on one kind of FROM item: the first renames a plain table, and the
            // second recurses into a subquery.
            plainSelect.getFromItem().accept(formatTableNameVisitor);
            plainSelect.getFromItem().accept(subSelectVisitor);
        }
        if (plainSelect.getJoins() != null) {
            plainSelect.getJoins().forEach(join -> {
                // A joined item gets only table-name formatting, and then the columns in its ON
                // conditions are formatted.
                join.getRightItem().accept(formatTableNameVisitor);
                formatColumnInExpressionVisitor.format(join.getOnExpressions());
            });
        }
        formatColumnInExpressionVisitor.format(plainSelect.getWhere());
        if (plainSelect.getOrderByElements() != null) {
            // Only the sort expressions are collected, so ASC/DESC and the other element settings
            // stay untouched.
            List<Expression> expressions = plainSelect.getOrderByElements().stream()
                    .map(OrderByElement::getExpression)
                    .collect(Collectors.toList());
            formatColumnInExpressionVisitor.format(expressions);
        }
        if(plainSelect.getGroupBy() != null) {
            formatColumnInExpressionVisitor.format(plainSelect.getGroupBy().getGroupByExpressionList().getExpressions());
        }
        formatColumnInExpressionVisitor.format(plainSelect.getHaving());
    }

    /**
     * 对 FROM 中的子查询递归应用 SELECT 访问器
     */
    private static class SubSelectVisitor extends FromItemVisitorAdapter {
        private final SelectVisitor selectVisitor;

        @Override
        public void visit(SubSelect subSelect) {
            subSelect.getSelectBody().accept(selectVisitor);
        }

        public SubSelectVisitor(SelectVisitor selectVisitor) {
            this.selectVisitor = selectVisitor;
        }
    }

}
