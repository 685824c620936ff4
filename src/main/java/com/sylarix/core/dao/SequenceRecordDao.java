/*
 * Stores SequenceRecord documents by String id with only the inherited CRUD operations.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.SequenceRecord;

import org.springframework.data.repository.CrudRepository;

public interface SequenceRecordDao extends CrudRepository<SequenceRecord, String> {
}
