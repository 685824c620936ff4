/*
 * Carries a take-back action: the work item JSON, the action response and the form design. Its
 * constructor takes the response before the form design, the reverse of SuspendFlowEvent and
 * SendBackEvent, so callers must keep that order.
 */
package com.sylarix.form.flow.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description  取回事件
 */
public class TakeBackEvent {
    private JSONObject waitDoData;
    private SimpleFlowActionResponse response;
    private FormDesign formDesign;

    public TakeBackEvent(JSONObject waitDoData,SimpleFlowActionResponse response, FormDesign formDesign) {
        this.waitDoData=waitDoData;
        this.response=response;
        this.formDesign=formDesign;
    }

    public JSONObject getWaitDoData() {
        return waitDoData;
    }

    public SimpleFlowActionResponse getResponse() {
        return response;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }

}
