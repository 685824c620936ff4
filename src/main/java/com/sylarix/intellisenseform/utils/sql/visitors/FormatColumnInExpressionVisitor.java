/*
 * Walks an expression tree and rewrites each column's name into the SQL identifier form. The
 * adapter's traversal reaches nested columns, and only the column case is overridden here.
 */
package com.sylarix.intellisenseform.utils.sql.visitors;

import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import java.util.Collection;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.schema.Column;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在表达式中格式化列名称访问器
 */
public class FormatColumnInExpressionVisitor extends ExpressionVisitorAdapter {
    private static final Logger log = LoggerFactory.getLogger(FormatColumnInExpressionVisitor.class);

    @Override
    public void visit(Column column) {
        String name = column.getColumnName();
        String formattedName = TableColumnNameHelpers.toColumnName(name);
        // Only the column name changes. A table qualifier, such as t in t.userName, stays as it
        // was.
        column.setColumnName(formattedName);
    }

    /**
     * 格式化表达式中所有的列名称
     *
     * @param expression 表达式
     */
    public void format(Expression expression) {
        // Because this is null-tolerant, callers can pass optional clauses such as an absent WHERE
        // directly.
        if (expression != null) {
            expression.accept(this);
        }
    }

    /**
     * 格式化表达式中所有的列名称
     *
     * @param expressions 表达式列表
     */
    public <T extends Expression> void format(Collection<T> expressions) {
        if (expressions != null) {
            expressions.forEach(this::format);
        }
    }
}
