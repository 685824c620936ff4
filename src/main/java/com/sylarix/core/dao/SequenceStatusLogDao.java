/*
 * Stores SequenceStatusLog documents by String id using only the inherited CRUD operations.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.SequenceStatusLog;

import org.springframework.data.repository.CrudRepository;

public interface SequenceStatusLogDao extends CrudRepository<SequenceStatusLog, String> {

}
