/*
 * Checks two send-back computations against one fixed to-do record, WAIT_DO.
 * FlowRuntimeServiceImpl.getSendBackParam builds the parameters for the engine's jump, and
 * SendBackRecordListener.buildSendBackRecord builds the record kept of the send-back. Each is
 * called once with the flag false, which targets the previous step, and once with true, which
 * targets the draft. With false the target comes from WAIT_DO's pre* fields, and with true from
 * its draft* fields. Both objects are built with null collaborators, so these two methods run
 * without them.
 */
package com.sylarix.form.flow.sendback.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.form.flow.runtime.service.impl.FlowRuntimeServiceImpl;
import com.sylarix.form.flow.sendback.model.SendBackRecord;
import com.sylarix.formflow.ao.SendBackAO;

import org.junit.jupiter.api.Test;

/**
 * Where a send-back goes, for a work item whose previous step (审核, 赵六) is not its draft (开始, 张三):
 * the jump the engine is asked for and the unread record kept of it.
 */
class SendBackRecordListenerTest {

    /**
     * workflowinfoid and recordid become the record's flow instance and record ids. wfleveid and
     * wfleveName name the current step, which the send-back leaves from.
     */
    private static final JSONObject WAIT_DO = JSON.parseObject("{\"workflowinfoid\":\"i1\",\"recordid\":\"r1\",\"wfleveid\":\"approve\","
            + "\"wfleveName\":\"审批\",\"prewflevelid\":\"review\",\"preWfleveName\":\"审核\",\"preuserid\":\"u1004\",\"predeptid\":\"D210\","
            + "\"preUserName\":\"赵六\",\"draftWfleveId\":\"start\",\"draftWfleveName\":\"开始\",\"draftuser\":\"u1001\",\"draftdept\":\"D110\","
            + "\"draftUserName\":\"张三\"}");

    @Test
    void toThePreviousStepOrToTheDraft() {
        FlowRuntimeServiceImpl runtime = new FlowRuntimeServiceImpl(null, null, null);
        // The participant joins dept and user with '*': predeptid D210 and preuserid u1004 give
        // "D210*u1004". The work item id and the idea pass through unchanged.
        assertThat(runtime.getSendBackParam("w1", WAIT_DO, "改", false)).containsEntry("workitemid", "w1")
                .containsEntry("wfleveid", "review").containsEntry("paticipant", "D210*u1004").containsEntry("idea", "改");
        // With true the target switches to the draft step "start", and the participant comes from
        // draftdept and draftuser: "D110*u1001".
        assertThat(runtime.getSendBackParam("w1", WAIT_DO, "改", true)).containsEntry("wfleveid", "start")
                .containsEntry("paticipant", "D110*u1001");

        SendBackAO sendBack = new SendBackAO();
        sendBack.setUserId("u1002");
        sendBack.setUserName("李四");
        sendBack.setIdea("改");
        SendBackRecordListener listener = new SendBackRecordListener(null, null);
        // The sender is the SendBackAO's user u1002. The from-node is the current step (approve,
        // 审批), the to-side is the previous step's user and node, and the reason is the idea. A new
        // record starts unread.
        assertThat(listener.buildSendBackRecord(sendBack, WAIT_DO, false)).extracting(SendBackRecord::getFromUserId, SendBackRecord::getFromNodeId,
                        SendBackRecord::getFromNode, SendBackRecord::getToUserId, SendBackRecord::getToUser, SendBackRecord::getToNodeId,
                        SendBackRecord::getToNode, SendBackRecord::getReason, SendBackRecord::getFlowInstanceId, SendBackRecord::getRecordId,
                        SendBackRecord::isReaded)
                .containsExactly("u1002", "approve", "审批", "u1004", "赵六", "review", "审核", "改", "i1", "r1", false);
        // Passing true changes only the to-side, which becomes the draft user and step. The sender
        // and the from-node stay as in the false case.
        assertThat(listener.buildSendBackRecord(sendBack, WAIT_DO, true)).extracting(SendBackRecord::getToUserId, SendBackRecord::getToUser,
                SendBackRecord::getToNodeId, SendBackRecord::getToNode).containsExactly("u1001", "张三", "start", "开始");
    }
}
