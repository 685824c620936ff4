/*
 * Four operation kinds for log entries, each carrying its lower-case name, which getOpType
 * returns.
 */
package com.sylarix.annotation;

/**
 * 日志的操作类型
 */
public enum OpType {
    QUERY("query"),
    SAVE("save"),
    UPDATE("update"),
    DELETE("delete");

    private final String opType;

    OpType(String opType) {
        this.opType = opType;
    }

    public String getOpType() {
        return opType;
    }
}
