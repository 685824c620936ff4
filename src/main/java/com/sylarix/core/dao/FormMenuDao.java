/*
 * Stores FormMenu documents by String id with only the inherited CRUD operations.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormMenu;

import org.springframework.data.repository.CrudRepository;

public interface FormMenuDao extends CrudRepository<FormMenu, String> {
}
