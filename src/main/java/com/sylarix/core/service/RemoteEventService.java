package com.sylarix.core.service;

import com.sylarix.data.model.RemoteEventListener;

import java.util.List;

/**
 * @description：远程数据交换Service
 */
public interface RemoteEventService {

    /**
     * @description：保存远程服务监听配置
     */
    void save(RemoteEventListener remoteEventListener);

    /**
     * @description：根据事件名称获得远程服务的监听配置
     */
    List<RemoteEventListener> findAllByListenEventName(String eventName);
}
