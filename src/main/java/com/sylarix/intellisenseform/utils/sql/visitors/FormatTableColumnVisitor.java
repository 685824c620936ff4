/*
 * Formats one item of a SELECT list. A bare column name is replaced by its formatted form, and its
 * original spelling is kept as the output alias. Any other expression only has the column names
 * inside it formatted.
 */
package com.sylarix.intellisenseform.utils.sql.visitors;

import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitorAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表字段格式化访问器
 */
public class FormatTableColumnVisitor extends SelectItemVisitorAdapter {
    private static final Logger log = LoggerFactory.getLogger(FormatTableColumnVisitor.class);

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) {
        // 简单列名（非纯数字）保留原名作为别名并格式化，其余表达式格式化其中的列名
        String columnName = selectExpressionItem.getExpression().toString().replaceAll(" ", "");
        // Spaces are stripped first. Digit-only items like 1, and qualified or computed items like
        // t.name or a+b, take the expression path. For userName with no alias, the item becomes
        // USER_NAME AS "userName", and an existing alias is kept.
        if (Pattern.matches("^[\\w-_]+$", columnName) && !Pattern.matches("^\\d+$", columnName)) {
            if (selectExpressionItem.getAlias() == null) {
                selectExpressionItem.setAlias(new Alias("\"" + columnName + "\""));
            }
            String formattedColumnName = TableColumnNameHelpers.toColumnName(columnName);
            selectExpressionItem.setExpression(new Column(formattedColumnName));
            return;
        }
        selectExpressionItem.getExpression().accept(new FormatColumnInExpressionVisitor());
    }
}
