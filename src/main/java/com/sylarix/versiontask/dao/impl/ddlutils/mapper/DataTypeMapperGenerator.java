/*
 * Chooses between two shared mapper instances by database type: oracle, dm and kingbase get the
 * Oracle mapper, and every other name gets the MySQL mapper.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.mapper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 获取数据类型映射器的工具类
 *
 */
public class DataTypeMapperGenerator {
    public static final List<String> oracleLikeDb = Arrays.asList("oracle", "dm", "kingbase");
    public static final DataTypeMapper oracleDataTypeMapper = new OracleDataTypeMapper();
    public static final DataTypeMapper mysqlDataTypeMapper = new MySQLDataTypeMapper();

    /**
     * 根据数据库类型获取这个数据库使用的字段映射器。
     */
    public static DataTypeMapper get(String dbType) {
        return isOracle(dbType)
            ? oracleDataTypeMapper
            : mysqlDataTypeMapper;
    }

    /**
     * 判断指定数据库时候是oracle
     */
    public static boolean isOracle(String dbType) {
        // Matching ignores case through Locale.ROOT, so ORACLE or Dm also match; a null type
        // throws NullPointerException.
        return oracleLikeDb.contains(dbType.toLowerCase(Locale.ROOT));
    }
}
