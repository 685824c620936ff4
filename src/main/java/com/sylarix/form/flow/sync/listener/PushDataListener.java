/*
 * Forwards each workflow event's to-read and to-do data to WorkFlowManager.syncWorkItems, tagged
 * with the form's application id and form id. There are seven handlers, each a one-call
 * pass-through. Six read the lists from the event's response object. The send event instead pulls
 * them from its JSON result.
 */
package com.sylarix.form.flow.sync.listener;

import com.google.common.eventbus.Subscribe;
import com.sylarix.form.flow.event.AppointOtherEvent;
import com.sylarix.form.flow.event.FinishFlowEvent;
import com.sylarix.form.flow.event.ResumeFlowEvent;
import com.sylarix.form.flow.event.SendBackEvent;
import com.sylarix.form.flow.event.SendFlowEvent;
import com.sylarix.form.flow.event.SuspendFlowEvent;
import com.sylarix.form.flow.event.TakeBackEvent;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.intellisenseform.utils.JSONHelpers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 流程事件监听，同步待办已办数据。
 */
@Component
public class PushDataListener {

    private static final Logger log = LoggerFactory.getLogger(PushDataListener.class);
    /**
     * Every handler depends only on this manager; the listener keeps no state of its own.
     */
    private final WorkFlowManager workFlowManager;

    public PushDataListener(WorkFlowManager workFlowManager) {
        this.workFlowManager = workFlowManager;
    }

    @Subscribe
    public void sendBack(SendBackEvent event) {
        log.info("监听到流程退回事件，同步待办已办数据");
        // Arguments are application id, form id, then the read list and the write list, in that
        // order.
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void sendFlow(SendFlowEvent event) {
        log.info("监听到流程流转事件，同步待办已办数据。");
        // The send result is JSON, so the "read" and "write" arrays are extracted as string lists
        // before forwarding.
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                JSONHelpers.getStringArray(event.getSendFlowResult(), "read"),
                JSONHelpers.getStringArray(event.getSendFlowResult(), "write"));
    }

    @Subscribe
    public void finishedFlow(FinishFlowEvent event) {
        log.info("监听到流程结束事件，同步待办已办数据。");
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(), event.getResponse().getWrite());
    }

    @Subscribe
    public void takeBackFlow(TakeBackEvent event) {
        log.info("监听到收回事件，同步待办已办数据。");
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(), event.getResponse().getWrite());
    }

    @Subscribe
    public void appointOther(AppointOtherEvent event) {
        log.info("监听到指派他人事件，同步待办已办数据。");
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(), event.getResponse().getWrite());
    }

    @Subscribe
    public void suspendFlow(SuspendFlowEvent event) {
        log.info("监听到撤办事件，同步待办已办数据。");
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(), event.getResponse().getWrite());
    }

    @Subscribe
    public void resumeFlow(ResumeFlowEvent event) {
        log.info("监听到恢复流程事件，同步待办已办数据。");
        workFlowManager.syncWorkItems(event.getFormDesign().getApplicationId(), event.getFormDesign().getId(),
                event.getResponse().getRead(), event.getResponse().getWrite());
    }
}
