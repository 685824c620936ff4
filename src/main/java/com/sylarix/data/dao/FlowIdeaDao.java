/*
 * Data-access contract for FlowIdea entities, taking every operation from IBaseDao.
 */
package com.sylarix.data.dao;

import com.sylarix.core.dao.IBaseDao;
import com.sylarix.core.model.FlowIdea;

public interface FlowIdeaDao extends IBaseDao<FlowIdea> {

}
