/*
 * Carries the form design and the workflow action response of an appoint-other action; both are
 * set only through the constructor and read through getters, with no setters.
 */
package com.sylarix.form.flow.event;

import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description 指定替单人事件
 */
public class AppointOtherEvent {
    private FormDesign formDesign;
    private SimpleFlowActionResponse response;

    public AppointOtherEvent(
            FormDesign formDesign,
            SimpleFlowActionResponse response) {
        this.formDesign = formDesign;
        this.response = response;
    }

    public FormDesign getFormDesign() {
        return formDesign;
    }

    public SimpleFlowActionResponse getResponse() {
        return response;
    }
}
