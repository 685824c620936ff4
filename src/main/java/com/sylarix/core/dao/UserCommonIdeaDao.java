/*
 * Stores UserCommonIdea documents by String id and lists all of those belonging to one user.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.UserCommonIdea;

import org.springframework.data.repository.CrudRepository;

public interface UserCommonIdeaDao extends CrudRepository<UserCommonIdea, String> {
    Iterable<UserCommonIdea> findByUserId(String userId);
}
