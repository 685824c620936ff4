package com.sylarix.core.service;

import com.sylarix.plugin.PlugIn;

/**
 * @description：插件Service
 */
public interface PlugInService {

    /**
     * @description：保存插件
     */
    void save(PlugIn plugIn);

    /**
     * @description：根据id获取插件
     */
    PlugIn getById(String id);

    /**
     * @description：根据名称获取插件
     */
    Iterable<PlugIn> getByName(String name);

    /**
     * @description：根据id删除插件
     */
    void deleteById(String id);

    /**
     * @description：根据名称模糊查找
     */
    Iterable<PlugIn> listByTitleLike(String title);

    /**
     * @description：获得所有的插件
     */
    Iterable<PlugIn> listAll(String name);
}
