/*
 * Maps one record of the MongoDB remoteEventListener collection, pairing a listened event class
 * name with a target URL and group.
 */
package com.sylarix.data.model;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 远程事件监听: 事件发生时向 postUrl 推送, 同一 group 的监听只推送一个
 */
@Data
@Document(collection = "remoteEventListener")
public class RemoteEventListener {

    @Id
    private String id;

    /**
     * 监听的事件类名
     */
    private String listenEventName;

    private String postUrl;

    private String group;
}
