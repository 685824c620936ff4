/*
 * Carries a completed send-back to listeners. FlowRuntimeServiceImpl builds it only after
 * jumpWfWrite reports success, passing the caller's SendBackAO, the work item JSON fetched before
 * the jump, the draft flag, the form design and the response.
 */
package com.sylarix.form.flow.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.ao.SendBackAO;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description 退回事件
 */
public class SendBackEvent {
    private SendBackAO sendBackAO;
    private JSONObject waitDoData;
    /**
     * True when the item was sent back to the draft node and false when it was sent to the
     * previous node; it is the flag that picked which keys getSendBackParam read.
     */
    private boolean isToDraft;
    private FormDesign formDesign;
    private SimpleFlowActionResponse response;

    public SendBackEvent(SendBackAO sendBackAO, JSONObject waitDoData, boolean isToDraft, FormDesign formDesign, SimpleFlowActionResponse response) {
        this.sendBackAO = sendBackAO;
        this.waitDoData = waitDoData;
        this.isToDraft = isToDraft;
        this.formDesign = formDesign;
        this.response = response;
    }

    public SendBackAO getSendBackAO() {
        return sendBackAO;
    }

    public JSONObject getWaitDoData() {
        return waitDoData;
    }

    public boolean isToDraft() {
        return isToDraft;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }

    public SimpleFlowActionResponse getResponse() {
        return response;
    }
}
