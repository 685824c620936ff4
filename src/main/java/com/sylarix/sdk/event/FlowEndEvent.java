package com.sylarix.sdk.event;

/**
 * 流程办结事件
 */
public class FlowEndEvent extends WorkFlowEvent {
}
