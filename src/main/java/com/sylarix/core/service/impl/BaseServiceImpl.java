/*
 * Generic service base: each method forwards its arguments to the injected DAO and returns the
 * DAO's result unchanged, so subclasses only choose the DAO and entity types and add their own
 * methods.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.IBaseDao;
import com.sylarix.core.service.IBaseService;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基础Service实现, 把单表的基础方法委托给对应的 DAO
 */
public abstract class BaseServiceImpl<D extends IBaseDao<T>, T> implements IBaseService<T> {

    /**
     * Spring injects the bean that matches the subclass's concrete D type, so each subclass needs
     * a single matching DAO bean.
     */
    @Autowired
    protected D baseDao;

    @Override
    public void save(T entity) {
        baseDao.save(entity);
    }

    @Override
    public void update(T entity) {
        baseDao.update(entity);
    }

    @Override
    public void delete(Serializable... ids) {
        baseDao.delete(ids);
    }

    @Override
    public T find(Serializable id) {
        return baseDao.find(id);
    }

    @Override
    public List<T> findAll() {
        return baseDao.findAll();
    }

    @Override
    public void saveOrUpdate(T entity) {
        baseDao.saveOrUpdate(entity);
    }

    /**
     * idName is passed through unchanged; its meaning is defined by the DAO.
     */
    @Override
    public T uniqueByProp(String propertiesName, Object propertiesValue, String idName) {
        return baseDao.uniqueByProp(propertiesName, propertiesValue, idName);
    }
}
