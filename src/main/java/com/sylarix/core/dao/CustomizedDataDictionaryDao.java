/*
 * Declares a custom data-dictionary search, implemented with MongoTemplate in
 * CustomizedDataDictionaryDaoImpl.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.DataDictionary;

import java.util.List;

public interface CustomizedDataDictionaryDao {
    List<DataDictionary> findByParentIdAndNameRegexAndTitleRegex(String parentId, String name, String title);
}
