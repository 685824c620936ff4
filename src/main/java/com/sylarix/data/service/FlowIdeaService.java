/*
 * Declares lookups of flow ideas, either by form value or as one user's temporary idea for a work
 * item.
 */
package com.sylarix.data.service;

import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.service.IBaseService;

import java.util.List;

public interface FlowIdeaService extends IBaseService<FlowIdea> {
    List<FlowIdea> findByFormValueId(String formValueId);

    FlowIdea findTempIdeaByWorkItemId(String workItemId, String userId);
}
