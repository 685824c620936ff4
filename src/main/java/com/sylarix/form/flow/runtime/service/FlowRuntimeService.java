/*
 * Declares the two send-back operations on a work item, to the previous node or to the draft, each
 * answering with a Result.
 */
package com.sylarix.form.flow.runtime.service;

import com.sylarix.form.flow.model.Result;
import com.sylarix.formflow.ao.SendBackAO;

public interface FlowRuntimeService {
    /**
     * @param sendBackAO 退回到上一节点待办
     */
    Result sendBack(SendBackAO sendBackAO);

    /**
     * @param sendBackAO 退回到草稿
     */
    Result sendBackToDraft(SendBackAO sendBackAO);
}
