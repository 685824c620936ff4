/*
 * Stores a sequence type by passing it straight to SequenceTypeDao, with no checks or changes in
 * between; that is the only operation here.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.SequenceTypeDao;
import com.sylarix.core.model.SequenceType;
import com.sylarix.core.service.SequenceTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SequenceTypeServiceImpl implements SequenceTypeService {
    @Autowired
    private SequenceTypeDao sequenceTypeDao;
    @Override
    public void save(SequenceType sequenceType) {
        sequenceTypeDao.save(sequenceType);
    }
}
