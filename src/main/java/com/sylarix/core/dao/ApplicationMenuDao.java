/*
 * Stores ApplicationMenu documents by String id. Lookup by application id yields at most one menu,
 * and a bulk delete removes every menu of that application.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.ApplicationMenu;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface ApplicationMenuDao extends CrudRepository<ApplicationMenu, String> {

    Optional<ApplicationMenu> getByApplicationId(String applicationId);

    void deleteAllByApplicationId(String applicationId);
}
