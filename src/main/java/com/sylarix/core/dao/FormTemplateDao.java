/*
 * Stores FormTemplate documents, finds them by form, creator or shareable flag, and adds the
 * custom flag and title updates.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormTemplate;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface FormTemplateDao extends CrudRepository<FormTemplate, String>, CustomizedFormTemplateDao {
    /**
     * The Optional is empty when no template belongs to the form.
     */
    Optional<FormTemplate> findByFormId(String formId);

    List<FormTemplate> findByCreateUserId(String createUserId);

    List<FormTemplate> findByShareable(boolean shareable);
}
