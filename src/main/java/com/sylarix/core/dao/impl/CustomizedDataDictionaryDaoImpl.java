/*
 * Builds a MongoTemplate query for data-dictionary entries under one parent, adding regex filters
 * on name and title only when they are given.
 */
package com.sylarix.core.dao.impl;

import cn.hutool.core.util.StrUtil;

import com.sylarix.core.dao.CustomizedDataDictionaryDao;
import com.sylarix.core.model.DataDictionary;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class CustomizedDataDictionaryDaoImpl implements CustomizedDataDictionaryDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public List<DataDictionary> findByParentIdAndNameRegexAndTitleRegex(String parentId, String name, String title) {
        Query query = new Query();
        // A null or empty parentId selects top-level entries stored with an empty parentId, not
        // every entry.
        if (StrUtil.isEmpty(parentId)){
            query.addCriteria(Criteria.where("parentId").is(""));
        } else {
            query.addCriteria(Criteria.where("parentId").is(parentId));
        }
        // Name and title act as regular expressions, so "ab" matches any value containing ab; a
        // null or empty value adds no filter.
        if (StrUtil.isNotEmpty(name)) {
            query.addCriteria(Criteria.where("name").regex(name));
        }
        if (StrUtil.isNotEmpty(title)) {
            query.addCriteria(Criteria.where("title").regex(title));
        }
        // All criteria are ANDed, and the result is an empty list when nothing matches.
        return mongoTemplate.find(query,DataDictionary.class);
    }
}
