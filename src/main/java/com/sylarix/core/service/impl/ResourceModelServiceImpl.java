/*
 * Spring service for ResourceModel that inherits generic operations from BaseServiceImpl and adds
 * one workId lookup via the injected DAO.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.ResourceModelDao;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.service.ResourceModelService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceModelServiceImpl extends BaseServiceImpl<ResourceModelDao, ResourceModel> implements ResourceModelService {

    @Autowired
    private ResourceModelDao resourceModelDao;

    @Override
    public ResourceModel findOneByCreateTimeDesc(String id) {
        // Matches the argument against workId, passing the ordering clause time desc.
        return resourceModelDao.uniqueByProp("workId",id,"time desc");
    }
}
