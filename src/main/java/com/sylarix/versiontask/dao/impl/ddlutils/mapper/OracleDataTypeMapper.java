/*
 * Maps the abstract column types to Oracle DDL types; DataTypeMapperGenerator also hands it out
 * for dm and kingbase.
 */
package com.sylarix.versiontask.dao.impl.ddlutils.mapper;

import com.sylarix.versiontask.dao.impl.ddlutils.model.DataType;
import com.sylarix.versiontask.dao.impl.ddlutils.model.UnknownDataTypeException;

import lombok.NonNull;

/**
 * Oracle数据类型映射器<br>
 * 最好交给{@link DataTypeMapperGenerator}来获取实例，使用单例模式。
 */
public class OracleDataTypeMapper implements DataTypeMapper {

    @Override
    @NonNull
    public String getDataType(DataType dataType, int dataLength) {
        // String becomes VARCHAR2 with the given length, DateTime becomes TIMESTAMP with the
        // length ignored, and other constants throw UnknownDataTypeException.
        switch (dataType) {
            case String:
                return "VARCHAR2(" + dataLength + ")";
            case DateTime:
                return "TIMESTAMP";
            default:
                throw new UnknownDataTypeException("oracle", dataType.name());
        }
    }
}
