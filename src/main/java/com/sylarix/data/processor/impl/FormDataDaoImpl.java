/*
 * Spring repository for FormData that takes its behaviour from BaseDaoImpl and reports FormData as
 * its entity class.
 */
package com.sylarix.data.processor.impl;

import com.sylarix.core.dao.impl.BaseDaoImpl;
import com.sylarix.data.dao.FormDataDao;
import com.sylarix.data.model.FormData;

import org.springframework.stereotype.Repository;

@Repository
public class FormDataDaoImpl extends BaseDaoImpl<FormData> implements FormDataDao {

  @Override
  protected Class<FormData> getEntityClass() {
    return FormData.class;
  }
}
