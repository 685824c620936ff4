/*
 * Carries the form design and workflow action response of a resume-flow action; both are fixed at
 * construction and exposed only through getters.
 */
package com.sylarix.form.flow.event;

import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.models.SimpleFlowActionResponse;

/**
 * @description 恢复流程事件
 */
public class ResumeFlowEvent {
    private FormDesign formDesign;
    private SimpleFlowActionResponse response;

    public ResumeFlowEvent(FormDesign formDesign, SimpleFlowActionResponse response) {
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
