/*
 * Implements the send-back service with SQL run through DataProcessInterface against
 * SINO_FORM_SEND_BACK_RECORDS. findSendBackRecord picks between the two list queries depending on
 * whether the user is a form admin. Read state is a 0/1 READED column that read only ever raises
 * from 0 to 1.
 */
package com.sylarix.form.flow.sendback.service.impl;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.User;
import com.sylarix.form.flow.sendback.model.SendBackRecord;
import com.sylarix.form.flow.sendback.service.SendBackService;
import com.sylarix.interfaces.DataProcessInterface;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class SendBackServiceImpl implements SendBackService {

    private final DataProcessInterface dataProcessInterface;

    public SendBackServiceImpl(DataProcessInterface dataProcessInterface) {
        this.dataProcessInterface = dataProcessInterface;
    }

    @Override
    public void save(SendBackRecord sendBackRecord) {
        dataProcessInterface.save(sendBackRecord);
    }

    @Override
    public List<SendBackRecord> findSendBackRecord(FormDesign formDesign, String recordId, String userId) {
        // Admins are matched by id. A null admin list counts as no admin; with a non-empty list,
        // userId must not be null, since equals is called on it.
        Optional<User> adminUser = formDesign.getAdmin() != null
                ? formDesign.getAdmin().stream().filter(user -> userId.equals(user.getId()))
                .findAny()
                : Optional.empty();
        // 查询表单管理员，返回所有退回记录
        if (adminUser.isPresent()) {
            return findAllByRecordId(recordId);
        }

        // 非 表单管理员，仅返回用户自己流转到退回人、退回人流转到自己的记录。
        return findByUserIdAndRecordId(recordId, userId);
    }

    @Override
    public List<SendBackRecord> findAllByRecordId(String recordId) {
        // Rows come back in ascending send-back time.
        return dataProcessInterface.queryForList("SELECT * FROM SINO_FORM_SEND_BACK_RECORDS WHERE RECORD_ID=? ORDER BY SEND_BACK_TIME",
                SendBackRecord.class, new String[]{recordId});
    }

    @Override
    public List<SendBackRecord> findByUserIdAndRecordId(String recordId, String userId) {
        // userId is bound twice, so a row matches when the user is either the sender or the
        // recipient.
        return dataProcessInterface.queryForList("SELECT * FROM SINO_FORM_SEND_BACK_RECORDS WHERE RECORD_ID=? AND (TO_USER_ID=? OR FROM_USER_ID=?) ORDER BY SEND_BACK_TIME",
                SendBackRecord.class, new String[]{recordId, userId, userId});
    }

    @Override
    public SendBackRecord findUnreaded(String workFlowInfoId, String nodeId, String userId) {
        // Returns the earliest unread record for this instance, node and user, or null when none
        // exists.
        List<SendBackRecord> sendBackRecords = dataProcessInterface.queryForList("SELECT * FROM SINO_FORM_SEND_BACK_RECORDS WHERE READED=0 AND FLOW_INSTANCE_ID=? AND TO_NODE_ID=? AND TO_USER_ID=? ORDER BY SEND_BACK_TIME",
                SendBackRecord.class, new String[]{workFlowInfoId, nodeId, userId});
        if (sendBackRecords != null && !sendBackRecords.isEmpty()) {
            return sendBackRecords.get(0);
        }
        return null;
    }

    @Override
    public void read(String flowInstanceId, String nodeId, String userId) {
        // The READED=0 condition makes repeat calls harmless: a second call changes no rows.
        dataProcessInterface.update("UPDATE SINO_FORM_SEND_BACK_RECORDS SET READED=1 "
                        + "WHERE READED=0 AND FLOW_INSTANCE_ID=? AND TO_NODE_ID=? AND TO_USER_ID=? ",
                new String[]{flowInstanceId, nodeId, userId});
    }
}
