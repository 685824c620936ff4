/*
 * Changes one field of a FormTemplate document, matched by _id, with MongoTemplate.findAndModify.
 */
package com.sylarix.core.dao.impl;

import com.sylarix.core.dao.CustomizedFormTemplateDao;
import com.sylarix.core.model.FormTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class CustomizedFormTemplateDaoImpl implements CustomizedFormTemplateDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public FormTemplate updateShareable(Boolean shareable, String id) {
        Query query = new Query(Criteria.where("_id").is(id));
        // With default options, findAndModify returns the document as it was before the update, or
        // null when no id matches.
        return mongoTemplate.findAndModify(query, Update.update("shareable", shareable), FormTemplate.class);
    }

    @Override
    public FormTemplate updateTitilById(String id, String title) {
        Query query = new Query(Criteria.where("_id").is(id));
        // Works like updateShareable: only title is set, and the pre-update document is returned.
        return mongoTemplate.findAndModify(query, Update.update("title", title), FormTemplate.class);
    }
}
