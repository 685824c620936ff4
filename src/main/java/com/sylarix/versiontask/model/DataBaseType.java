/*
 * Holds the database type strings compared with the configured type; TYPE_ALL matches any
 * database.
 */
package com.sylarix.versiontask.model;

/**
 * 当前支持的数据库类型
 *
 */
public class DataBaseType {
    public static final String TYPE_ORACLE = "oracle";
    public static final String TYPE_MYSQL = "mysql";
    public static final String TYPE_KINGBASE = "kingbase";
    public static final String TYPE_DM = "dm";

    public static final String TYPE_ALL = "all";
}
