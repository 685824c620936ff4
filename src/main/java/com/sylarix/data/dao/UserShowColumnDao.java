/*
 * Data-access contract for UserShowColumn entities, taking every operation from IBaseDao.
 */
package com.sylarix.data.dao;

import com.sylarix.core.dao.IBaseDao;
import com.sylarix.data.model.UserShowColumn;

public interface UserShowColumnDao extends IBaseDao<UserShowColumn> {

}
