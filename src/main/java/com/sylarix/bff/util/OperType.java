/*
 * Three SQL operation kinds for audit log records, each carrying its lower-case name, which
 * getOperType returns.
 */
package com.sylarix.bff.util;

/**
 * 审计日志中 SQL 的操作类型
 */
public enum OperType {
    CREATE("create"),
    UPDATE("update"),
    DELETE("delete");

    private final String operType;

    OperType(String operType) {
        this.operType = operType;
    }

    public String getOperType() {
        return operType;
    }
}
