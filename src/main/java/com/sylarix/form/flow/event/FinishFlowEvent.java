/*
 * Carries the data of a finish-flow action: the FinishWorkAO request, the current workflow info as
 * raw fastjson JSON, the form design and the action response. Values are set once by the
 * constructor and no setters exist. The JSON object is stored by reference, so changes made to it
 * elsewhere show through the getter.
 */
package com.sylarix.form.flow.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.ao.FinishWorkAO;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description 结束流程事件
 */
public class FinishFlowEvent {
    private FinishWorkAO finishWorkAO;
    private JSONObject currentWorkFlowInfo;
    private FormDesign formDesign;
    private SimpleFlowActionResponse response;

    public FinishFlowEvent(FinishWorkAO finishWorkAO, JSONObject currentWorkFlowInfo, FormDesign formDesign, SimpleFlowActionResponse response) {
        this.finishWorkAO = finishWorkAO;
        this.currentWorkFlowInfo = currentWorkFlowInfo;
        this.formDesign = formDesign;
        this.response = response;
    }

    public FinishWorkAO getFinishWorkAO() {
        return finishWorkAO;
    }

    public JSONObject getCurrentWorkFlowInfo() {
        return currentWorkFlowInfo;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }

    public SimpleFlowActionResponse getResponse() {
        return response;
    }
}
