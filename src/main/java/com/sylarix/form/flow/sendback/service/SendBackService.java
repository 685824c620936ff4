/*
 * Declares the send-back record operations: saving, listing by form record with admin-aware
 * visibility, finding the earliest unread record, and marking records read.
 */
package com.sylarix.form.flow.sendback.service;

import com.sylarix.core.model.FormDesign;
import com.sylarix.form.flow.sendback.model.SendBackRecord;

import java.util.List;

/**
 * 流程退回Service
 */
public interface SendBackService {
    void save(SendBackRecord sendBackRecord);

    List<SendBackRecord> findSendBackRecord(FormDesign formDesign, String recordId, String userId);

    List<SendBackRecord> findAllByRecordId(String recordId);

    /**
     * Parameters go record id first, then user id.
     */
    List<SendBackRecord> findByUserIdAndRecordId(String recordId, String userId);

    SendBackRecord findUnreaded(String flowInstanceId, String nodeId, String userId);

    void read(String flowInstanceId, String nodeId, String userId);
}
