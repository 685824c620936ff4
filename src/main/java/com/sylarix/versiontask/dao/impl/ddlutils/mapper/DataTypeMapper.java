package com.sylarix.versiontask.dao.impl.ddlutils.mapper;

import com.sylarix.versiontask.dao.impl.ddlutils.model.DataType;

/**
 * 根据数据库类型映射数据类型的映射器。
 * <p>
 * 本映射器的实现类最好交给{@link DataTypeMapperGenerator}来获取实例，使用单例模式。
 */
public interface DataTypeMapper {
    /**
     * 获取数据类型的sql细节
     */
    String getDataType(DataType dataType, int dataLength);
}
