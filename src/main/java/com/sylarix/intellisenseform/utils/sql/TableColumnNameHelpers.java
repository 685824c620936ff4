/*
 * Turns field and table names into upper-case, underscore-separated SQL identifiers. A
 * case-insensitive match against the standard column list first restores the canonical casing, so
 * the camel-case split below still applies.
 */
package com.sylarix.intellisenseform.utils.sql;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 字段名帮助类
 * <ul>
 *     <li>该工具用于简单的转换字段名/表名，如将字段名修改为大写等</li>
 *     <li>可配置标准默认字段列表，程序将自动搜索正确的配置名称，以此来兼容不同的命名标准</li>
 * </ul>
 */
public class TableColumnNameHelpers {
    public static final List<String> STANDARD_COLUMNS = ImmutableList.of(
            "id",
            "createTime",
            "userId",
            "userName",
            "deptId",
            "deptName",
            "overallvalue",
            "formdesignid",

            "status",
            "workflowid",
            "workflowstatus",
            "deptids",
            "userids"
    );

    public static String toColumnName(String name) {
        // 如果为标准字段名, 则优先使用定义的标准字段名
        String columnName = name;
        // For example, CREATETIME becomes createTime here and then CREATE_TIME below. Without this
        // step it would stay CREATETIME.
        Optional<String> relativedStandardColumn = STANDARD_COLUMNS.stream().filter(standardColumnName -> standardColumnName.equalsIgnoreCase(name)).findFirst();
        if (relativedStandardColumn.isPresent()) {
            columnName = relativedStandardColumn.get();
        }
        // 包含中线，采用下划线间隔命名
        if (columnName.contains("-")) {
            return columnName.replaceAll("-", "_").toUpperCase(Locale.ROOT);
        }
        // 包含下划线，则直接转大写，采用下划线间隔命名
        if (columnName.contains("_")) {
            return columnName.toUpperCase(Locale.ROOT);
        }
        // 包含驼峰，则把驼峰映射为带下划线的大写
        if (Pattern.matches(".*[A-Z].*", columnName) && Pattern.matches(".*[a-z].*", columnName)) {
            // An underscore is inserted before each upper-case run except at the start, so
            // userName gives USER_NAME. Names in a single case are only upper-cased. Locale.ROOT
            // keeps the casing independent of the default locale.
            return columnName.replaceAll("(?!^)[A-Z]+", "_$0").toUpperCase(Locale.ROOT);
        }
        return columnName.toUpperCase(Locale.ROOT);
    }

}
