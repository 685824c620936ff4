package com.sylarix.core.service;

import com.sylarix.core.model.DataDictionary;

/**
 * @description：数据字典Service
 */
public interface DataDictionaryService {

    /**
     * @description：保存数据字典
     */
    void save(DataDictionary dataDictionary);

    /**
     * @description：修改数据字典
     */
    void update(DataDictionary dataDictionary);

    /**
     * @description：删除数据字典
     */
    void delete(String id);

    /**
     * @description：查询数据字典
     */
    Iterable<DataDictionary> query(String title, boolean enabled, String type, String category);
}
