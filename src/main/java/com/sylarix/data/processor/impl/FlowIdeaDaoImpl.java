/*
 * Spring repository for FlowIdea that takes its behaviour from BaseDaoImpl and reports FlowIdea as
 * its entity class.
 */
package com.sylarix.data.processor.impl;

import com.sylarix.core.dao.impl.BaseDaoImpl;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.data.dao.FlowIdeaDao;

import org.springframework.stereotype.Repository;

@Repository
public class FlowIdeaDaoImpl extends BaseDaoImpl<FlowIdea> implements
    FlowIdeaDao {

  @Override
  protected Class<FlowIdea> getEntityClass() {
    return FlowIdea.class;
  }
}
