/*
 * Stores SequenceValue documents and fetches the one for a sequence type and dimension pair, or
 * null.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.SequenceValue;

import org.springframework.data.repository.CrudRepository;

public interface SequenceValueDao extends CrudRepository<SequenceValue, String> {

    SequenceValue findBySequenceTypeIdAndDimension(String sequenceTypeId, String dimension);
}
