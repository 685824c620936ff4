/*
 * Stores DataDictionary entries, queries them by parent, root or name, and adds a regex search
 * through CustomizedDataDictionaryDao.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.DataDictionary;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface DataDictionaryDao extends CrudRepository<DataDictionary, String>, CustomizedDataDictionaryDao {

    List<DataDictionary> findByParentId(String parentId);

    List<DataDictionary> findByRootId(String rootId);

    /**
     * Gives null when no entry has this name.
     */
    DataDictionary findByName(String name);
}
