package com.sylarix.core.dao;

import com.sylarix.core.model.rescource.ResourceModel;

/**
 * Declares ResourceModel data access as IBaseDao, adding nothing of its own.
 */
public interface ResourceModelDao extends IBaseDao<ResourceModel> {

}
