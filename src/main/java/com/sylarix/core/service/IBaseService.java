package com.sylarix.core.service;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 基础接口,定义了单表的基础方法
 */
public interface IBaseService<T> {

    /**
     * 保存实体
     *
     * @param entity
     */
    void save(T entity);

    /**
     * 更新实体
     *
     * @param entity
     */
    void update(T entity);

    /**
     * 根据主键id删除实体
     *
     * @param ids
     */
   void delete(Serializable... ids);

    /**
     * 根据主键id查询实体
     *
     * @param id
     */
    T find(Serializable id);

    /**
     * 查询所有
     *
     */
    List<T> findAll();

    /**
     * 根据实体主键创建或者修改实体
     *
     * @param entity
     */
    void saveOrUpdate(T entity);

    /**
     * 根据属性获取唯一实体
     *
     * @param propertiesName
     * @param propertiesValue
     * @param idName 主键名
     * @return
     */
    T uniqueByProp(String propertiesName, Object propertiesValue, String idName);
}
