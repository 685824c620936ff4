/*
 * Maps the abstract column types to MySQL DDL types.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.mapper;

import com.sylarix.versiontask.dao.impl.ddlutils.model.DataType;
import com.sylarix.versiontask.dao.impl.ddlutils.model.UnknownDataTypeException;

/**
 * MySQL数据类型映射器<br>
 * 最好交给{@link DataTypeMapperGenerator}来获取实例，使用单例模式。
 */
public class MySQLDataTypeMapper implements DataTypeMapper {

    @Override
    public String getDataType(DataType dataType, int dataLength) {
        // String becomes VARCHAR with the given length, DateTime becomes DATETIME and ignores the
        // length, and any other constant throws UnknownDataTypeException.
        switch (dataType) {
            case String:
                return "VARCHAR(" + dataLength + ")";
            case DateTime:
                return "DATETIME";
            default:
                throw new UnknownDataTypeException("mysql", dataType.name());
        }
    }
}
