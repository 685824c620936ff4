/*
 * Keeps per-thread audit state in four ThreadLocals and breaks down SQL text for audit records.
 * checkSqlType and getTableName classify a statement by its leading keyword and a regex.
 * checkAuditTable looks the table up among the registered audit tables, and analyseSql parses the
 * statement with JSqlParser into column-to-value rows. Values come from literals in the SQL or,
 * for precompiled statements, from the bound parameters of the Druid statement. Nothing here
 * clears the ThreadLocals, so a value stays on the thread until it is set again.
 */
package com.sylarix.bff.util;

import com.alibaba.druid.proxy.jdbc.StatementProxy;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * 审计日志的请求上下文(按线程保存)及 SQL 分析。
 * LogAspect 在带 @LogAnnotation 的请求开始时设置 uniqueId、requestInfo 和 sqlInfo,
 * 控制器设置资源id, DBLogFilter 把本次请求执行的 SQL 分析后加入 sqlInfo。
 */
public class LogSqlTool {

    /**
     * Each value is seen only by the thread that set it; other threads read null.
     */
    private static final ThreadLocal<String> UNIQUE_ID = new ThreadLocal<>();
    private static final ThreadLocal<JSONObject> REQUEST_INFO = new ThreadLocal<>();
    private static final ThreadLocal<JSONArray> SQL_INFO = new ThreadLocal<>();
    private static final ThreadLocal<String> RESOURCE_ID = new ThreadLocal<>();

    /**
     * A statement that starts with anything else, such as with, replace or a parenthesis, matches
     * none of these.
     */
    private static final String[] SQL_TYPES = {"insert", "update", "delete", "select"};

    /**
     * The patterns run on lower-cased SQL, and group 1 takes the first table token. The insert
     * pattern stops at whitespace or '(', while update and delete stop at whitespace.
     */
    private static final Pattern INSERT_TABLE = Pattern.compile("^\\s*insert\\s+into\\s+([^\\s(]+)");
    private static final Pattern UPDATE_TABLE = Pattern.compile("^\\s*update\\s+([^\\s]+)");
    private static final Pattern DELETE_TABLE = Pattern.compile("^\\s*delete\\s+from\\s+([^\\s]+)");
    /**
     * This pattern is not anchored. It finds the first from that follows whitespace, so "select a
     * from t1, t2" gives t1, and a derived table reports the table inside it.
     */
    private static final Pattern SELECT_TABLE = Pattern.compile("\\sfrom\\s+([^\\s,()]+)");

    public static String getUniqueId() {
        return UNIQUE_ID.get();
    }

    public static void setUniqueId(String uniqueId) {
        UNIQUE_ID.set(uniqueId);
    }

    public static JSONObject getRequestInfo() {
        return REQUEST_INFO.get();
    }

    public static void setRequestInfo(JSONObject requestInfo) {
        REQUEST_INFO.set(requestInfo);
    }

    public static JSONArray getSqlInfo() {
        return SQL_INFO.get();
    }

    public static void setSqlInfo(JSONArray sqlInfo) {
        SQL_INFO.set(sqlInfo);
    }

    public static String getResourceId() {
        return RESOURCE_ID.get();
    }

    public static void setResourceId(String resourceId) {
        RESOURCE_ID.set(resourceId);
    }

    public static String getIpAddress(HttpServletRequest request) {
        return IPUtils.getIpAddr(request);
    }

    /**
     * SQL 类型: insert、update、delete、select, 其他语句返回空串
     */
    public static String checkSqlType(String sql) {
        // A null sql throws. Leading spaces and case are ignored, so " SELECT 1" gives select.
        String trimmed = sql.trim().toLowerCase();
        for (String type : SQL_TYPES) {
            if (trimmed.startsWith(type)) {
                return type;
            }
        }
        return "";
    }

    /**
     * SQL 操作的表名(去掉引号和库名前缀), 取不到时返回 null
     */
    public static String getTableName(String sql, String sqlType) {
        Pattern pattern;
        switch (sqlType) {
            case "insert":
                pattern = INSERT_TABLE;
                break;
            case "update":
                pattern = UPDATE_TABLE;
                break;
            case "delete":
                pattern = DELETE_TABLE;
                break;
            case "select":
                pattern = SELECT_TABLE;
                break;
            default:
                return null;
        }
        // The match runs on lower-cased text, so the name returned is lower-case.
        Matcher matcher = pattern.matcher(sql.toLowerCase());
        if (!matcher.find()) {
            return null;
        }
        // Example: "insert into `db`.`Orders`(id) values (?)" yields `db`.`orders`, then db.orders
        // once the quotes are removed, then orders. With no dot, lastIndexOf is -1 and the whole
        // name is kept.
        String tableName = matcher.group(1).replaceAll("[`\"]", "");
        return tableName.substring(tableName.lastIndexOf('.') + 1);
    }

    /**
     * 在审计表注册信息中查找表(表名不区分大小写), 未注册时返回空对象
     */
    public static JSONObject checkAuditTable(JSONArray tableArray, String tableName) {
        // A null name or no match returns a new empty object, not null.
        if (tableName != null) {
            for (int i = 0; i < tableArray.size(); i++) {
                JSONObject table = tableArray.getJSONObject(i);
                if (tableName.equalsIgnoreCase(table.getString("tableName"))) {
                    return table;
                }
            }
        }
        return new JSONObject();
    }

    /**
     * 是否为预编译 SQL(字符串常量之外含有 ? 占位符)
     */
    public static Boolean checkSqlPrecompile(String sql) {
        // Quoted literals, including '' inside them, are removed first, so "a = 'x?'" is not
        // precompiled while "a = ?" is.
        return sql.replaceAll("'([^']|'')*'", "").contains("?");
    }

    /**
     * 分析 SQL 涉及的数据行, 每行为 字段名→值(预编译 SQL 的值取自语句参数):
     * insert 为插入的每一行; update 为更新的字段及条件中的等值字段; delete、select 为条件中的等值字段。
     * 主键字段 idName 出现时排在首位。
     */
    public static List<Map<String, Object>> analyseSql(String sql, String idName, StatementProxy statement, String sqlType, Boolean isCompile) throws JSQLParserException {
        // Parser errors propagate. Statement kinds not handled below, and selects whose body is
        // not a PlainSelect (such as a UNION), give an empty list.
        Statement parsed = CCJSqlParserUtil.parse(sql);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (parsed instanceof Insert) {
            Insert insert = (Insert) parsed;
            if (insert.getColumns() == null || !(insert.getItemsList() instanceof ExpressionList)) {
                return rows;
            }
            // 多行插入时每一行是一个 RowConstructor
            List<Expression> items = ((ExpressionList) insert.getItemsList()).getExpressions();
            // With columns (id, name) and values (1, 'a'), (2, 'b'), this gives the rows {id=1,
            // name=a} and {id=2, name=b}. If any item is not a RowConstructor, the whole list
            // counts as one row.
            List<List<Expression>> valueLists = items.stream().allMatch(item -> item instanceof RowConstructor)
                    ? items.stream().map(item -> ((RowConstructor) item).getExprList().getExpressions()).collect(Collectors.toList())
                    : Collections.singletonList(items);
            for (List<Expression> values : valueLists) {
                Map<String, Object> row = new LinkedHashMap<>();
                // Columns and values pair by position and stop at the shorter list.
                for (int i = 0; i < insert.getColumns().size() && i < values.size(); i++) {
                    row.put(columnName(insert.getColumns().get(i)), valueOf(values.get(i), statement, isCompile));
                }
                rows.add(row);
            }
        } else if (parsed instanceof Update) {
            Update update = (Update) parsed;
            Map<String, Object> row = new LinkedHashMap<>();
            for (UpdateSet updateSet : update.getUpdateSets()) {
                for (int i = 0; i < updateSet.getColumns().size() && i < updateSet.getExpressions().size(); i++) {
                    row.put(columnName(updateSet.getColumns().get(i)), valueOf(updateSet.getExpressions().get(i), statement, isCompile));
                }
            }
            // Runs after the set columns and uses putIfAbsent, so "update t set s = 2 where s = 1"
            // records s = 2.
            putConditions(update.getWhere(), row, statement, isCompile);
            rows.add(row);
        } else if (parsed instanceof Delete) {
            Map<String, Object> row = new LinkedHashMap<>();
            putConditions(((Delete) parsed).getWhere(), row, statement, isCompile);
            rows.add(row);
        } else if (parsed instanceof Select && ((Select) parsed).getSelectBody() instanceof PlainSelect) {
            Map<String, Object> row = new LinkedHashMap<>();
            putConditions(((PlainSelect) ((Select) parsed).getSelectBody()).getWhere(), row, statement, isCompile);
            rows.add(row);
        }
        rows.replaceAll(row -> idFirst(row, idName));
        return rows;
    }

    /**
     * 把条件中的 字段 = 值 加入行数据, 已有的字段不覆盖
     */
    private static void putConditions(Expression where, Map<String, Object> row, StatementProxy statement, Boolean isCompile) {
        if (where == null) {
            return;
        }
        where.accept(new ExpressionVisitorAdapter() {
            @Override
            public void visit(EqualsTo equalsTo) {
                // The adapter descends through AND, OR and parentheses. Only column = value is
                // kept, and the first occurrence wins, so "a = 1 or a = 2" records a = 1.
                if (equalsTo.getLeftExpression() instanceof Column) {
                    row.putIfAbsent(columnName((Column) equalsTo.getLeftExpression()), valueOf(equalsTo.getRightExpression(), statement, isCompile));
                }
            }
        });
    }

    private static Object valueOf(Expression expression, StatementProxy statement, Boolean isCompile) {
        // isCompile is unboxed here, so it must not be null. When it is false, a ? is recorded as
        // its SQL text.
        if (isCompile && expression instanceof JdbcParameter) {
            // JSqlParser 的占位符从 1 开始编号, Druid 的参数从 0 开始
            com.alibaba.druid.proxy.jdbc.JdbcParameter parameter = statement.getParameter(((JdbcParameter) expression).getIndex() - 1);
            return parameter == null ? null : parameter.getValue();
        }
        if (expression instanceof StringValue) {
            return ((StringValue) expression).getValue();
        }
        if (expression instanceof NullValue) {
            return null;
        }
        // String literals lose their quotes, while numbers and other expressions keep their SQL
        // text, so 10 is stored as the string "10".
        return expression.toString();
    }

    private static String columnName(Column column) {
        // Strips backticks and double quotes but keeps the case. getColumnName leaves out any
        // table qualifier.
        return column.getColumnName().replaceAll("[`\"]", "");
    }

    private static Map<String, Object> idFirst(Map<String, Object> row, String idName) {
        if (!row.containsKey(idName)) {
            return row;
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        // putAll re-puts idName into its existing slot, which a LinkedHashMap does not move, so it
        // stays first.
        ordered.put(idName, row.get(idName));
        ordered.putAll(row);
        return ordered;
    }
}
