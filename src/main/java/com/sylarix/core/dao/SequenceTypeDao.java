/*
 * Stores SequenceType documents by String id with only the inherited CRUD operations.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.SequenceType;

import org.springframework.data.repository.CrudRepository;

public interface SequenceTypeDao extends CrudRepository<SequenceType, String> {

}
