/*
 * Declares a custom in-place update of a form design's title.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormDesign;

public interface CustomizedFormDesignDao {

    FormDesign updateTitleById(String formDesignId, String newName);
}
