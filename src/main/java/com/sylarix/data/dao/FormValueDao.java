/*
 * Data-access contract for FormValue records, adding a paged query that returns each matching
 * record's data as a BasicDBObject for one form design.
 */
package com.sylarix.data.dao;

import com.mongodb.BasicDBObject;
import com.sylarix.core.dao.IBaseDao;
import com.sylarix.data.model.FormValue;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;

public interface FormValueDao extends IBaseDao<FormValue> {

  Page<BasicDBObject> findByCriteria(Pageable pageable, String formDesignId,
      Criteria criteria);
}
