/*
 * Implements the generic DAO on an injected MongoTemplate, and each subclass names its entity
 * class through getEntityClass(). save, update and saveOrUpdate all call MongoTemplate.save, which
 * inserts a new document or replaces the one with the same id. The property lookups share
 * buildQuery, which turns parallel name/value arrays into equality criteria joined by AND and
 * parses an optional sort string.
 */
package com.sylarix.core.dao.impl;

import com.sylarix.core.dao.IBaseDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * 基础DAO实现, 通过 MongoTemplate 读写 getEntityClass() 对应的集合
 */
public abstract class BaseDaoImpl<T> implements IBaseDao<T> {

    @Autowired
    protected MongoTemplate mongoTemplate;

    /**
     * 子类返回所读写的实体类型
     */
    protected abstract Class<T> getEntityClass();

    @Override
    public void save(T entity) {
        mongoTemplate.save(entity);
    }

    @Override
    public void update(T entity) {
        mongoTemplate.save(entity);
    }

    @Override
    public void saveOrUpdate(T entity) {
        mongoTemplate.save(entity);
    }

    @Override
    public void delete(Serializable... ids) {
        // Removes every document whose _id is in ids in one call. An empty ids array gives an
        // empty $in, which matches nothing.
        mongoTemplate.remove(Query.query(Criteria.where("_id").in(Arrays.asList(ids))), getEntityClass());
    }

    @Override
    public T find(Serializable id) {
        return mongoTemplate.findById(id, getEntityClass());
    }

    @Override
    public List<T> findAll() {
        return mongoTemplate.findAll(getEntityClass());
    }

    @Override
    public T uniqueByProp(String propertyName, Object propertyValue, String orderBy) {
        // findOne returns only the first match. When orderBy is given, the sort decides which
        // match that is; otherwise no order is set.
        return mongoTemplate.findOne(buildQuery(new String[]{propertyName}, new Object[]{propertyValue}, orderBy), getEntityClass());
    }

    @Override
    public T uniqueByProps(String[] propertyNames, Object[] propertyValues) {
        return mongoTemplate.findOne(buildQuery(propertyNames, propertyValues, null), getEntityClass());
    }

    @Override
    public List<T> findByProps(String[] propertyNames, Object[] propertyValues) {
        return findByProps(propertyNames, propertyValues, null);
    }

    @Override
    public List<T> findByProps(String[] propertyNames, Object[] propertyValues, String orderBy) {
        return mongoTemplate.find(buildQuery(propertyNames, propertyValues, orderBy), getEntityClass());
    }

    /**
     * propertyValues must be at least as long as propertyNames, or indexing throws. Extra values
     * are ignored.
     */
    private Query buildQuery(String[] propertyNames, Object[] propertyValues, String orderBy) {
        Query query = new Query();
        for (int i = 0; i < propertyNames.length; i++) {
            query.addCriteria(Criteria.where(propertyNames[i]).is(propertyValues[i]));
        }
        if (StringUtils.hasText(orderBy)) {
            List<Sort.Order> orders = new ArrayList<>();
            for (String item : orderBy.split(",")) {
                // Each comma-separated item is trimmed and split on whitespace. Only a second
                // token of desc, in any case, sorts descending: "time desc" gives desc(time),
                // while "name" or "name foo" gives asc(name).
                String[] parts = item.trim().split("\\s+");
                orders.add(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? Sort.Order.desc(parts[0]) : Sort.Order.asc(parts[0]));
            }
            query.with(Sort.by(orders));
        }
        return query;
    }
}
