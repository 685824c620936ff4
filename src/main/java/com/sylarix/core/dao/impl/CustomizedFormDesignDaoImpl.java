/*
 * Sets a form design's title in place with a single findAndModify call on MongoTemplate.
 */
package com.sylarix.core.dao.impl;

import com.sylarix.core.dao.CustomizedFormDesignDao;
import com.sylarix.core.model.FormDesign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class CustomizedFormDesignDaoImpl implements CustomizedFormDesignDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public FormDesign updateTitleById(String formDesignId, String newName) {
        // Matches on _id; when no document matches, nothing changes and null comes back.
        Query query = new Query(Criteria.where("_id").is(formDesignId));
        Update update = new Update();
        update = Update.update("title",newName);
        // With default options findAndModify returns the document as it was before the update, so
        // the result still carries the old title.
        return mongoTemplate.findAndModify(query, update, FormDesign.class);
    }
}
