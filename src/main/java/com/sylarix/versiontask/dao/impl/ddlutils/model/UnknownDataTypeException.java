/*
 * Unchecked exception whose message names the database and the data type that could not be mapped.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.model;

/**
 * 未知的数据类型异常
 */
public class UnknownDataTypeException extends RuntimeException {

    public UnknownDataTypeException(String dbType, String dataType) {
        super("无法为数据库" + dbType + "解析" + dataType + "数据类型");
    }
}
