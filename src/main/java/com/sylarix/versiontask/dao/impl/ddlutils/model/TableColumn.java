/*
 * Immutable column definition made through the Lombok builder; builder fields left unset get Java
 * defaults, such as length 0.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.model;

import lombok.Builder;

/**
 * 建表用的列结构
 */
@Builder
public class TableColumn {
    public final String name;
    public final String description;
    public final boolean isPrimaryKey;
    public final DataType type;
    /**
     * 长度, 只用于字符串类型
     */
    public final int length;
    public final boolean isNotNull;
}
