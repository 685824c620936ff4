/*
 * Data-access contract for UserQueryCriteria entities, taking every operation from IBaseDao.
 */
package com.sylarix.data.dao;

import com.sylarix.core.dao.IBaseDao;
import com.sylarix.data.model.UserQueryCriteria;

public interface UserQueryCriteriaDao extends IBaseDao<UserQueryCriteria> {

}
