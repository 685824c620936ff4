package com.sylarix.core.service;

import com.sylarix.core.model.rescource.ResourceModel;

/**
 * @description：资源Service
 */
public interface ResourceModelService extends IBaseService<ResourceModel> {


    /**
     * @description: 按创建时间倒序查询一条数据
     *
     * @param appId 应用ID
     * @return com.sylarix.core.model.rescource.ResourceModel
     */
    ResourceModel findOneByCreateTimeDesc(String appId);
}
