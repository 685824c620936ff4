/*
 * Workflow event payload carrying the form design and data, the engine request and result, the
 * opinion and the acting user; equals, hashCode and toString include the inherited eventClassName.
 */
package com.sylarix.sdk.event;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.sdk.model.FlowIdea;
import com.sylarix.sdk.model.FormDesign;
import com.sylarix.sdk.model.FormValue;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 流程事件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public abstract class WorkFlowEvent extends Event {
    private FormDesign formDesign;
    private FormValue formValue;
    /**
     * 发给流程引擎的参数
     */
    private JSONObject workFlowParam;
    /**
     * 流程引擎的返回结果
     */
    private JSONObject workFlowResult;
    /**
     * 本次办理填写的意见, 没有时为 null
     */
    private FlowIdea workFlowIdea;
    private String userId;
    private String userName;
}
