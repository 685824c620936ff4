/*
 * Carries the result JSON of a send-flow action and the form design; unlike the other flow events
 * here, it holds no SimpleFlowActionResponse.
 */
package com.sylarix.form.flow.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormDesign;

/**
 * @description 发送流程事件
 */
public class SendFlowEvent {
    private JSONObject sendFlowResult;
    private FormDesign formDesign;

    public SendFlowEvent(JSONObject sendFlowResult, FormDesign formDesign) {
        this.sendFlowResult = sendFlowResult;
        this.formDesign = formDesign;
    }

    public JSONObject getSendFlowResult() {
        return sendFlowResult;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }
}
