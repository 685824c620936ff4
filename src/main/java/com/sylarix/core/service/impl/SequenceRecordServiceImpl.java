/*
 * Hands out sequence numbers for each sequence type and dimension and tracks the status of each
 * number. applyValue reads or creates the counter row, stores a new record one past the counter,
 * advances the counter to that value and logs the status. updateStatus later changes a record's
 * status. Both methods write one log row per change.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.SequenceRecordDao;
import com.sylarix.core.dao.SequenceStatusLogDao;
import com.sylarix.core.dao.SequenceValueDao;
import com.sylarix.core.model.SequenceRecord;
import com.sylarix.core.model.SequenceStatusLog;
import com.sylarix.core.model.SequenceValue;
import com.sylarix.core.service.SequenceRecordService;

import java.util.Date;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SequenceRecordServiceImpl implements SequenceRecordService {
    @Autowired
    private SequenceRecordDao sequenceRecordDao;
    @Autowired
    private SequenceValueDao sequenceValueDao;
    @Autowired
    private SequenceStatusLogDao sequenceStatusLogDao;

    @Override
    public synchronized SequenceRecord applyValue(String sequenceTypeId, String dimension) {
        SequenceValue sequenceValue = sequenceValueDao.findBySequenceTypeIdAndDimension(sequenceTypeId, dimension);
        // 第一次使用增加新的value记录
        if (sequenceValue == null) {
            sequenceValue = new SequenceValue();
            sequenceValue.setCurrentValue(0);
            sequenceValue.setDimension(dimension);
            sequenceValue.setSequenceTypeId(sequenceTypeId);
            sequenceValue.setCreateTime(new Date());
            sequenceValueDao.save(sequenceValue);
        }

        SequenceRecord sequenceRecord = new SequenceRecord();
        // 保存record
        sequenceRecord.setDimension(dimension);
        sequenceRecord.setValue(sequenceValue.getCurrentValue() + 1);
        sequenceRecord.setSequenceTypeId(sequenceTypeId);
        sequenceRecord.setStatus("申请占用");
        // The record is saved before the counter and the log because the log takes the record's
        // id.
        sequenceRecordDao.save(sequenceRecord);

        // 更新value
        sequenceValue.setCurrentValue(sequenceRecord.getValue());
        sequenceValueDao.save(sequenceValue);

        // 保存日志
        SequenceStatusLog sequenceStatusLog = new SequenceStatusLog();
        sequenceStatusLog.setStatus("申请占用");
        sequenceStatusLog.setSequenceRecordId(sequenceRecord.getId());
        sequenceStatusLog.setCreateTime(new Date());
        sequenceStatusLogDao.save(sequenceStatusLog);

        return sequenceRecord;
    }

    @Override
    public void updateStatus(SequenceRecord updateSequenceRecord) {
        // A missing record throws instead of being created.
        Optional<SequenceRecord> dbSequenceRecordOptional = sequenceRecordDao.findById(updateSequenceRecord.getId());
        if (!dbSequenceRecordOptional.isPresent()) {
            throw new RuntimeException("序号记录未找到");
        }
        SequenceRecord dbSequenceRecord = dbSequenceRecordOptional.get();

        // 更新状态为占用
        if ("占用".equals(updateSequenceRecord.getStatus())) {
            dbSequenceRecord.setFormValueId(updateSequenceRecord.getFormValueId());
            dbSequenceRecord.setUserId(updateSequenceRecord.getUserId());
            dbSequenceRecord.setUserName(updateSequenceRecord.getUserName());
            dbSequenceRecord.setDeptId(updateSequenceRecord.getDeptId());
            dbSequenceRecord.setDeptName(updateSequenceRecord.getDeptName());
        }

        // The log row records the status that was just saved, one row per call.
        dbSequenceRecord.setStatus(updateSequenceRecord.getStatus());
        sequenceRecordDao.save(dbSequenceRecord);
        // 保存日志
        SequenceStatusLog sequenceStatusLog = new SequenceStatusLog();
        sequenceStatusLog.setSequenceRecordId(dbSequenceRecord.getId());
        sequenceStatusLog.setCreateTime(new Date());
        sequenceStatusLog.setStatus(dbSequenceRecord.getStatus());
        sequenceStatusLogDao.save(sequenceStatusLog);
    }
}
