/*
 * Spring repository for UserQueryCriteria that takes its behaviour from BaseDaoImpl and reports
 * UserQueryCriteria as the entity class it works with.
 */
package com.sylarix.data.processor.impl;

import com.sylarix.core.dao.impl.BaseDaoImpl;
import com.sylarix.data.dao.UserQueryCriteriaDao;
import com.sylarix.data.model.UserQueryCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class UserQueryCriteriaDaoImpl extends BaseDaoImpl<UserQueryCriteria>
    implements UserQueryCriteriaDao {

  @Override
  protected Class<UserQueryCriteria> getEntityClass() {
    return UserQueryCriteria.class;
  }
}
