/*
 * Turns the temporary opinion on a work item into an official one when a send-back completes. The
 * EventBus from WorkFlowEventConfig calls sendBack on the posting thread for each SendBackEvent,
 * after the jump has already succeeded.
 */
package com.sylarix.form.flow.idea.listener;

import com.google.common.eventbus.Subscribe;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.form.flow.event.SendBackEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description 意见事件监听
 */
@Component
public class IdeaListener {
    private static final Logger log = LoggerFactory.getLogger(IdeaListener.class);

    private final FlowIdeaService flowIdeaService;

    public IdeaListener(FlowIdeaService flowIdeaService) {
        this.flowIdeaService = flowIdeaService;
    }

    @Subscribe
    public void sendBack(SendBackEvent event) {
        String workItemId = event.getSendBackAO().getWorkItemId();
        String userId = event.getSendBackAO().getUserId();
        log.info("监听到流程退回事件，将临时意见改为正式意见，workItemId={}  userId={}", workItemId, userId);
        FlowIdea flowIdea = flowIdeaService.findTempIdeaByWorkItemId(workItemId, userId);
        // When no temporary idea is found, nothing is saved and the AO keeps its idea.
        if (flowIdea != null) {
            log.info("意见内容为{}，workItemId={}  userId={}", flowIdea.getContent(), workItemId, userId);
            flowIdea.setType(FlowIdea.TYPE_OFFICIAL);
            flowIdeaService.save(flowIdea);
            // The AO is the caller's own object, so the caller sees the official content; the jump
            // request was built before this event and is unchanged.
            event.getSendBackAO().setIdea(flowIdea.getContent());
        }
    }

}
