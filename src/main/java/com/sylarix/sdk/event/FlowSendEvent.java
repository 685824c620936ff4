package com.sylarix.sdk.event;

/**
 * 流程发送事件
 */
public class FlowSendEvent extends WorkFlowEvent {
}
