/*
 * Data-access contract for FormData entities, taking every operation from IBaseDao.
 */
package com.sylarix.data.dao;

import com.sylarix.core.dao.IBaseDao;
import com.sylarix.data.model.FormData;

public interface FormDataDao extends IBaseDao<FormData> {
}
