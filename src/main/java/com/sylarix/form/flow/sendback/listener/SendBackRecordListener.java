/*
 * Listens for workflow events and keeps send-back records in step with them. A send-back event
 * saves a new unread record addressed to the user and node the task went back to. That event, and
 * the send, finish and suspend events, then mark as read any unread record addressed to the acting
 * user at the node being acted on. Records move only from unread to read through
 * SendBackService.read.
 */
package com.sylarix.form.flow.sendback.listener;

import com.alibaba.fastjson.JSONObject;
import com.google.common.eventbus.Subscribe;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.form.flow.event.FinishFlowEvent;
import com.sylarix.form.flow.event.SendBackEvent;
import com.sylarix.form.flow.event.SendFlowEvent;
import com.sylarix.form.flow.event.SuspendFlowEvent;
import com.sylarix.form.flow.sendback.model.SendBackRecord;
import com.sylarix.form.flow.sendback.service.SendBackService;
import com.sylarix.formflow.ao.SendBackAO;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 流程事件监听，保存、更新流程退回记录。
 */
@Component
public class SendBackRecordListener {

    private static final Logger log = LoggerFactory.getLogger(SendBackRecordListener.class);
    /**
     * The only collaborator kept; every handler works through its save and read methods.
     */
    private final SendBackService sendBackService;

    public SendBackRecordListener(SendBackService sendBackService, FlowIdeaService flowIdeaService) {
        this.sendBackService = sendBackService;
    }

    /**
     * The new record is addressed to the previous or draft node and user, while read targets the
     * sender at the current node. So the read call normally closes an earlier send-back that had
     * landed on this user and node, not the record just saved.
     */
    @Subscribe
    public void sendBack(SendBackEvent event) {
        log.info("监听到流程退回事件，保存流程退回记录。 事件内容：{}", event.toString());
        sendBackService.save(buildSendBackRecord(event.getSendBackAO(), event.getWaitDoData(), event.isToDraft()));
        // 退回记录设置为已读。
        sendBackService.read(
                event.getWaitDoData().getString("workflowinfoid"),
                event.getWaitDoData().getString("wfleveid"),
                event.getSendBackAO().getUserId());
    }

    @Subscribe
    public void sendFlow(SendFlowEvent event) {
        // Keys are read exactly as spelled in the send result, including the camel-case
        // "workflowInfoId", unlike the lowercase keys in the other handlers.
        String flowInstanceId = event.getSendFlowResult().getString("workflowInfoId");
        String wfleveid = event.getSendFlowResult().getString("wfleveid");
        String userid = event.getSendFlowResult().getString("userid");
        log.info("监听到流程流转事件，设置退回未读记录状态为已读。 flowInstanceId={}  wfleveid={}  userid={}",
                flowInstanceId, wfleveid, userid);
        sendBackService.read(flowInstanceId, wfleveid, userid);
    }

    @Subscribe
    public void finishedFlow(FinishFlowEvent event) {
        // Node and instance come from the current flow info, but the user comes from the finish
        // request.
        String flowInstanceId = event.getCurrentWorkFlowInfo().getString("workflowinfoid");
        String userId = event.getFinishWorkAO().getUserId();
        String wfleveid = event.getCurrentWorkFlowInfo().getString("wfleveid");
        log.info("监听到流程结束事件，设置退回未读记录状态为已读。 flowInstanceId={}  wfleveid={}  userid={}",
                flowInstanceId, wfleveid, userId);
        sendBackService.read(flowInstanceId, wfleveid, userId);
    }

    @Subscribe
    public void suspendFlow(SuspendFlowEvent event) {
        // With no wait-do data there is no instance, node or user to match, so nothing is marked
        // read.
        if (event.getWaitDoData() == null) {
            return;
        }
        String flowInstanceId = event.getWaitDoData().getString("workflowinfoid");
        String userid = event.getWaitDoData().getString("userid");
        String wfleveid = event.getWaitDoData().getString("wfleveid");
        log.info("监听到撤办事件，设置退回未读记录状态为已读。 flowInstanceId={}  wfleveid={}  userid={}",
                flowInstanceId, wfleveid, userid);
        sendBackService.read(flowInstanceId, wfleveid, userid);
    }

    /**
     * Builds the record in memory only; the caller saves it. The record always starts unread.
     */
    public SendBackRecord buildSendBackRecord(SendBackAO sendBackAO, JSONObject waitDoData, boolean isToDraft) {
        SendBackRecord record = SendBackRecord.builder()
                .fromUser(sendBackAO.getUserName())
                .fromUserId(sendBackAO.getUserId())
                .sendBackTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .reason(sendBackAO.getIdea())
                .recordId(waitDoData.getString("recordid"))
                .flowInstanceId(waitDoData.getString("workflowinfoid"))
                .fromNode(waitDoData.getString("wfleveName"))
                .fromNodeId(waitDoData.getString("wfleveid"))
                .readed(false)
                .build();

        // A send-back to draft targets the drafter and draft node; otherwise it targets the
        // previous handler and node, e.g. the draftuser versus preuserid key.
        if (isToDraft) {
            record.setToUser(waitDoData.getString("draftUserName"));
            record.setToUserId(waitDoData.getString("draftuser"));
            record.setToNode(waitDoData.getString("draftWfleveName"));
            record.setToNodeId(waitDoData.getString("draftWfleveId"));
        } else {
            record.setToUser(waitDoData.getString("preUserName"));
            record.setToUserId(waitDoData.getString("preuserid"));
            record.setToNode(waitDoData.getString("preWfleveName"));
            record.setToNodeId(waitDoData.getString("prewflevelid"));
        }
        return record;
    }
}
