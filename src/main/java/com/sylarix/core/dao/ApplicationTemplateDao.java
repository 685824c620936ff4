/*
 * Stores ApplicationTemplate documents by String id and lists templates either by their creator or
 * by their shareable flag.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.ApplicationTemplate;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ApplicationTemplateDao extends CrudRepository<ApplicationTemplate, String> {

    List<ApplicationTemplate> findByCreateUserId(String createUserId);

    List<ApplicationTemplate> findByShareable(Boolean shareable);
}
