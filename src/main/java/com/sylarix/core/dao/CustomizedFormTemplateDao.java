/*
 * Declares custom updates of a form template's shareable flag and title, looked up by id.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormTemplate;

public interface CustomizedFormTemplateDao {

    FormTemplate updateShareable(Boolean shareable, String id);

    FormTemplate updateTitilById(String id, String title);
}
