/*
 * Carries a suspend-flow action: the work item JSON, the form design and the action response, set
 * once in the constructor. The JSON is stored by reference, so edits a listener makes to it are
 * visible to every later reader of the event.
 */
package com.sylarix.form.flow.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description 挂起流程事件
 */
public class SuspendFlowEvent {
    private JSONObject waitDoData;
    private FormDesign formDesign;
    private SimpleFlowActionResponse response;

    public SuspendFlowEvent(JSONObject waitDoData, FormDesign formDesign, SimpleFlowActionResponse response) {
        this.waitDoData = waitDoData;
        this.formDesign = formDesign;
        this.response = response;
    }

    public JSONObject getWaitDoData() {
        return waitDoData;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }

    public SimpleFlowActionResponse getResponse() {
        return response;
    }
}
