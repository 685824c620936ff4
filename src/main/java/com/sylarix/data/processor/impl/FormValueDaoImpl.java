/*
 * Runs a paged MongoDB query over the FormValue documents of one form design and returns each
 * document's data map with its id added.
 */
package com.sylarix.data.processor.impl;

import com.mongodb.BasicDBObject;
import com.sylarix.core.dao.impl.BaseDaoImpl;
import com.sylarix.data.dao.FormValueDao;
import com.sylarix.data.model.FormValue;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class FormValueDaoImpl extends BaseDaoImpl<FormValue> implements
    FormValueDao {

  @Override
  protected Class<FormValue> getEntityClass() {
    return FormValue.class;
  }

  /**
   * 根据表单具备的字段获取列表，获取格式为BasicDBObject
   */
  @Override
  public Page<BasicDBObject> findByCriteria(Pageable pageable,
      String formDesignId, Criteria criteria) {
    Criteria formDesignCriteria = Criteria.where("formDesignId").is(
        formDesignId);

    Query query = new Query();
    query.fields().include("data");
    query.fields().include("id");
    // When the caller gives criteria, they are joined to the form-design filter with andOperator;
    // when criteria is null, only the form-design filter applies.
    query.addCriteria(criteria != null ? formDesignCriteria
        .andOperator(criteria) : formDesignCriteria);

    // The count runs before skip and limit are set, so the total covers all matches, not just one
    // page.
    long count = mongoTemplate.count(query, FormValue.class);

    // The offset is page size times page number; for example, size 20 and page 2 skip 40
    // documents.
    query.skip(pageable.getPageSize() * pageable.getPageNumber());
    query.limit(pageable.getPageSize());
    List<FormValue> formValues = mongoTemplate.find(query, FormValue.class);
    List<BasicDBObject> datas = formValues.stream().map(formValue -> {
      // The id is written into the document's own data map, so each returned object carries it
      // next to the form fields.
      formValue.getData().put("id", formValue.getId());
      return formValue.getData();
    }).collect(Collectors.toList());

    Page<BasicDBObject> page = new PageImpl<BasicDBObject>(datas, pageable,
        count);
    return page;
  }
}
