package com.sylarix.versiontask.dao.impl.ddlutils.model;

/**
 * 数据类型
 */
public enum DataType {

    /**
     * 字符串
     */
    String,
    /**
     * 时间类型
     */
    DateTime
}
