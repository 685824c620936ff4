/*
 * Wraps a SQL query in paging syntax for a given database, choosing the syntax from the database
 * type string. Any other type string throws.
 */
package com.sylarix.intellisenseform.utils;

import org.springframework.data.domain.Pageable;

/**
 * 数据查询帮助工具类
 * <ul>
 *     <li>用于输出数据库分页查询 SQL 脚本数据</li>
 * </ul>
 */
public class QueryHelpers {

    /**
     * 创建分页查询 SQL 脚本
     *
     * @param dbType   使用的数据库类型
     * @param sql      原 SQL
     * @param pageable 分页条件
     * @return 分页查询 SQL 脚本
     */
    public static String createPageSQL(String dbType, String sql, Pageable pageable) {
        // With offset 20 and page size 10, MySQL/H2 gets LIMIT 20, 10, Oracle keeps rows 21 to 30,
        // and PostgreSQL gets LIMIT 10 OFFSET 20.
        if ("mysql".equals(dbType) || "h2sql".equals(dbType)) {
            return sql + " LIMIT " + pageable.getOffset() + ", " + pageable.getPageSize();
        } else if ("oracle".equals(dbType)) {
            // ROWNUM is capped at offset plus size inside, then frozen as RN so the outer RN >
            // offset can drop the earlier rows.
            return "SELECT * FROM (SELECT A.*, ROWNUM RN FROM (" + sql + ") A WHERE ROWNUM <= " + (pageable.getOffset() + pageable.getPageSize()) + ") WHERE RN > " + pageable.getOffset();
        } else if ("postgresql".equals(dbType)) {
            return sql + " LIMIT " + pageable.getPageSize() + " OFFSET " + pageable.getOffset();
        } else {
            throw new RuntimeException("不支持数据库" + dbType + "的分页查询");
        }
    }

    /**
     * Skips the first size rows and returns all the remaining ones, for the same type strings as
     * above.
     */
    public static String createGreatPageSQL(String dbType, String sql, Integer size){
        if ("mysql".equals(dbType) || "h2sql".equals(dbType)) {//limit 2,MAX
            return sql + " LIMIT " + size + ", 18446744073709551615";
        } else if ("oracle".equals(dbType)) {
            return "SELECT * FROM(SELECT A.*, ROWNUM RN FROM (" + sql + ") A) WHERE RN > " + size;
        } else if ("postgresql".equals(dbType)) {
            return sql + " OFFSET " + size;
        } else {
            throw new RuntimeException("不支持数据库" + dbType + "的分页查询");
        }
    }

}
