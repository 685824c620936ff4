/*
 * Wires the flow module's event plumbing: one Guava EventBus bean with four listeners registered
 * on it, and a bean for the SDK event client. The listeners come in through the constructor, so
 * they exist before the bus is built. Services that inject the bus, such as
 * FlowRuntimeServiceImpl, post events straight to them.
 */
package com.sylarix.form.flow.config;

import com.google.common.eventbus.EventBus;
import com.sylarix.form.flow.idea.listener.IdeaListener;
import com.sylarix.form.flow.sendback.listener.SendBackRecordListener;
import com.sylarix.form.flow.sync.listener.PushDataListener;
import com.sylarix.form.flow.sync.listener.SyncFlowDataToLocalListener;
import com.sylarix.sdk.client.SinoFormEventClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class WorkFlowEventConfig {
    private final IdeaListener ideaListener;
    private final SendBackRecordListener sendBackRecordListener;
    private final PushDataListener pushDataListener;
    private final SyncFlowDataToLocalListener syncFlowDataToLocalListener;

    public WorkFlowEventConfig(IdeaListener ideaListener, SendBackRecordListener sendBackRecordListener, PushDataListener pushDataListener, SyncFlowDataToLocalListener syncFlowDataToLocalListener) {
        this.ideaListener = ideaListener;
        this.sendBackRecordListener = sendBackRecordListener;
        this.pushDataListener = pushDataListener;
        this.syncFlowDataToLocalListener = syncFlowDataToLocalListener;
    }

    @Bean
    public EventBus eventBus() {
        // A plain EventBus delivers each posted event on the posting thread. An exception thrown
        // by a subscriber is logged by the bus rather than passed back to whoever posted.
        EventBus eventBus = new EventBus();
        eventBus.register(ideaListener);
        eventBus.register(sendBackRecordListener);
        eventBus.register(pushDataListener);
        eventBus.register(syncFlowDataToLocalListener);
        return eventBus;
    }

    /**
     * Posts flow events to the remote listeners registered through the SDK.
     */
    @Bean
    public SinoFormEventClient sinoFormEventClient() {
        return new SinoFormEventClient();
    }
}
