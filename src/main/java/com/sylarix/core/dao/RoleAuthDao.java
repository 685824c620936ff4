/*
 * Stores RoleAuthModel documents and fetches the single one tied to an app, empty when absent.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.rescource.RoleAuthModel;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface RoleAuthDao extends CrudRepository<RoleAuthModel, String> {

    Optional<RoleAuthModel> findByAppId(String appid);
}
