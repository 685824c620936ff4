/*
 * Performs a send-back of a work item through WorkFlowManager and announces it on the shared
 * EventBus. The jump check, the lookup of the work item JSON, the form design lookup and the
 * building of the jump parameter all run before jumpWfWrite. A SendBackEvent is posted only after
 * a successful response. The two interface methods differ only in the isToDraft flag they pass to
 * the shared sendBack.
 */
package com.sylarix.form.flow.runtime.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.eventbus.EventBus;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.form.flow.event.SendBackEvent;
import com.sylarix.form.flow.model.Result;
import com.sylarix.form.flow.runtime.service.FlowRuntimeService;
import com.sylarix.formflow.ao.SendBackAO;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

import org.springframework.stereotype.Service;

@Service
public class FlowRuntimeServiceImpl implements FlowRuntimeService {
    private final WorkFlowManager workFlowManager;
    private final FormDesignService formDesignService;
    private final EventBus eventBus;

    public FlowRuntimeServiceImpl(WorkFlowManager workFlowManager, FormDesignService formDesignService, EventBus eventBus) {
        this.workFlowManager = workFlowManager;
        this.formDesignService = formDesignService;
        this.eventBus = eventBus;
    }

    /**
     * Returns a failed Result without jumping when the node cannot jump or when the work item JSON
     * is null.
     */
    public Result sendBack(SendBackAO sendBackAO, boolean isToDraft) {
        String workItemId = sendBackAO.getWorkItemId();
        String idea = sendBackAO.getIdea();
        boolean isCanJump = workFlowManager.isCanJumpWfleve(workItemId);
        if (!isCanJump) {
            return new Result(false, "工作流判断当前节点无法退回");
        } else {
            JSONObject waitDoData = workFlowManager.getWriteVoById(workItemId);
            if (waitDoData == null) {
                return new Result(false, "获取待办实例数据错误");
            }
            FormDesign formDesign = getFormDesign(workItemId);
            JSONObject sendBackParam = getSendBackParam(workItemId, waitDoData, idea, isToDraft);
            SimpleFlowActionResponse simpleFlowActionResponse = workFlowManager.jumpWfWrite(sendBackParam);
            if (simpleFlowActionResponse.isSuccess()) {
                // Posting is synchronous, so IdeaListener has run before the success Result is
                // returned; a listener exception is logged by the bus and does not turn the Result
                // into a failure.
                eventBus.post(new SendBackEvent(sendBackAO,waitDoData,isToDraft,formDesign,simpleFlowActionResponse));
                return new Result(true,"成功");
            } else {
                return new Result(false,"失败");
            }
        }
    }

    /**
     * Fetches the work item again and reads its formurl value as the form design id, giving null
     * when no design matches; the JSON itself is read without a null check.
     */
    private FormDesign getFormDesign(String workItemId) {
        JSONObject jsonObject = workFlowManager.getWriteVoById(workItemId);
        String formId = jsonObject.getString("formurl");
        return formDesignService.find(formId).orElse(null);
    }

    public JSONObject getSendBackParam(String workItemId, JSONObject waitDoData, String idea, boolean isToDraft) {
        String wfleveid;
        String toUserId;
        String toDeptId;
        if (isToDraft) {
            wfleveid = waitDoData.getString("draftWfleveId");
            toUserId = waitDoData.getString("draftuser");
            toDeptId = waitDoData.getString("draftdept");
        } else {
            wfleveid = waitDoData.getString("prewflevelid");
            toUserId = waitDoData.getString("preuserid");
            toDeptId = waitDoData.getString("predeptid");
        }

        // Joins department and user as dept*user, so dept D1 and user U7 give D1*U7; a missing key
        // is concatenated as the text null.
        String paticipan = toDeptId + "*" + toUserId;
        JSONObject param = new JSONObject();
        param.put("workitemid", workItemId);
        param.put("wfleveid", wfleveid);
        param.put("paticipant", paticipan);
        param.put("idea", idea);
        return param;
    }

    @Override
    public Result sendBack(SendBackAO sendBackAO) {
        return sendBack(sendBackAO, false);
    }

    @Override
    public Result sendBackToDraft(SendBackAO sendBackAO) {
        return sendBack(sendBackAO, true);
    }

}
