/*
 * Stores CommonConfig documents, looks one up by type, and also exposes the custom form-design
 * title update.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.CommonConfig;

import org.springframework.data.repository.CrudRepository;

public interface CommonConfigDao extends CrudRepository<CommonConfig,String>, CustomizedFormDesignDao {

    CommonConfig getByType(String type);
}
