/*
 * Spring repository for UserShowColumn that takes its behaviour from BaseDaoImpl and reports
 * UserShowColumn as the entity class it works with.
 */
package com.sylarix.data.processor.impl;

import com.sylarix.core.dao.impl.BaseDaoImpl;
import com.sylarix.data.dao.UserShowColumnDao;
import com.sylarix.data.model.UserShowColumn;

import org.springframework.stereotype.Repository;

@Repository
public class UserShowColumnDaoImpl extends BaseDaoImpl<UserShowColumn>
    implements UserShowColumnDao {
  @Override
  protected Class<UserShowColumn> getEntityClass() {
    return UserShowColumn.class;
  }
}
