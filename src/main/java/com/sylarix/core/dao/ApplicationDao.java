/*
 * Stores Application documents by String id and lists the ones created by a given user.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.Application;

import org.springframework.data.repository.CrudRepository;

public interface ApplicationDao extends CrudRepository<Application, String> {

    Iterable<Application> getByCreateUserId(String createUserId);
}
