/*
 * Parses SQL with JSqlParser and lets FlowReadVisitor rename flow tables and prune insert columns.
 * The printed statement then passes through TableColumnNameFormatter.
 */
package com.sylarix.intellisenseform.utils.sql.flow;

import com.sylarix.intellisenseform.utils.sql.TableColumnNameFormatter;

import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

public class FlowSqlParser {

    /**
     * 转成灵活表单数据库支持的sql
     *
     * @param sql         源sql
     * @param columnNames 流程字段对应的列名，插入语句只保留这些列
     * @return 对应的灵活表单数据库支持的Sql
     */
    public static String toFlowSql(String sql, List<String> columnNames) {
        try {
            // Unparseable SQL becomes an unchecked RuntimeException wrapping the
            // JSQLParserException.
            Statement parse = CCJSqlParserUtil.parse(sql);
            FlowReadVisitor flowFlowSqlVisitor = new FlowReadVisitor(columnNames);
            parse.accept(flowFlowSqlVisitor);
            return TableColumnNameFormatter.format(parse.toString());
        } catch (JSQLParserException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each statement is converted on its own with the same column names, and results keep the
     * input order; one failure stops the whole list.
     */
    public static List<String> toFlowSql(List<String> sqlList, List<String> columnNames) {
        return sqlList.stream().map(sql -> toFlowSql(sql, columnNames)).collect(Collectors.toList());
    }
}
