package com.sylarix.sdk.event;

import lombok.Data;

/**
 * 推送给远程监听者的事件, 监听者按 eventClassName 识别事件
 */
@Data
public abstract class Event {
    private String eventClassName = getClass().getName();
}
