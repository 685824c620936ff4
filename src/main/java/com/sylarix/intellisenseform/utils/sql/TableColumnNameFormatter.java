package com.sylarix.intellisenseform.utils.sql;

import com.sylarix.intellisenseform.utils.sql.visitors.FormatSQLVisitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字段名格式化工具
 * <ul>
 *     <li>该工具依赖 jsqlparser 库，将传入的 SQL 进行解析，修正所有不规范的字段名/表名</li>
 * </ul>
 */
public class TableColumnNameFormatter {
    private static final Logger log = LoggerFactory.getLogger(TableColumnNameFormatter.class);
    /**
     * Case-insensitive. The lazy group takes everything between "convert(" and "using gbk", a form
     * the parser cannot read, without crossing another parenthesis.
     */
    private static final Pattern USING_GBK_REGEXP = Pattern.compile("convert *\\( *([^()]+?)using +gbk *\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final FormatSQLVisitor formatSQLVisitor = new FormatSQLVisitor();

    public static String format(String sql) {
        // 兼容 convert(... using gbk)
        boolean containsUsingGbk;
        String originalSql = sql;
        Matcher matcher = USING_GBK_REGEXP.matcher(sql);
        // The USING gbk clause is stripped before parsing and re-added afterwards. The flag
        // records whether it has to be restored.
        if (containsUsingGbk = matcher.find()) {
            sql = matcher.replaceAll("CONVERT($1)");
        }
        try {
            Statement stmt = CCJSqlParserUtil.parse(sql);
            stmt.accept(formatSQLVisitor);
            String formattedSql = stmt.toString();
            if (containsUsingGbk) {
                // The clause is restored on the CONVERT(...) calls with a single argument, the ones
                // it was stripped from; a CONVERT(expr, type) keeps its form.
                formattedSql = formattedSql.replaceAll("CONVERT\\(([^(),]+)\\)", "CONVERT($1 USING gbk)");
            }
            return formattedSql;

        } catch (JSQLParserException e) {
            log.warn("无法解析 SQL 语句，故未格式化列名称：{}", sql);
            // On a parse error, the original SQL is returned unformatted and no
            // exception reaches the caller.
            return originalSql;
        }
    }

}
