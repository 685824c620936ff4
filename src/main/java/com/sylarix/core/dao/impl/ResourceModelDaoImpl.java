/*
 * Binds BaseDaoImpl to ResourceModel and registers it as a Spring repository implementing
 * ResourceModelDao.
 */
package com.sylarix.core.dao.impl;

import com.sylarix.core.dao.ResourceModelDao;
import com.sylarix.core.model.rescource.ResourceModel;

import org.springframework.stereotype.Repository;

@Repository
public class ResourceModelDaoImpl extends BaseDaoImpl<ResourceModel> implements ResourceModelDao {
    /**
     * Tells the generic base class which entity type its operations use.
     */
    @Override
    protected Class<ResourceModel> getEntityClass() {
        return ResourceModel.class;
    }
}
