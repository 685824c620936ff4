package com.sylarix.core.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 基础DAO接口, 定义了单个集合的基础方法(由 BaseDaoImpl 通过 MongoTemplate 实现, 不是 Spring Data 仓库)
 */
public interface IBaseDao<T> {

    void save(T entity);

    void update(T entity);

    void saveOrUpdate(T entity);

    /**
     * 根据主键id删除实体
     */
    void delete(Serializable... ids);

    T find(Serializable id);

    List<T> findAll();

    /**
     * 根据属性获取唯一实体, orderBy 形如 "time desc", 有多条时取排序后的第一条
     */
    T uniqueByProp(String propertyName, Object propertyValue, String orderBy);

    /**
     * 根据多个属性(全部相等)获取唯一实体
     */
    T uniqueByProps(String[] propertyNames, Object[] propertyValues);

    List<T> findByProps(String[] propertyNames, Object[] propertyValues);

    /**
     * orderBy 形如 "createTime asc", 多个排序用逗号分隔
     */
    List<T> findByProps(String[] propertyNames, Object[] propertyValues, String orderBy);
}
