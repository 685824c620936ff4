/*
 * Describes a remote listener registration and pushes event JSON to listener URLs. postOne
 * serializes the event once and shuffles a copy of the address list. It then posts to each address
 * in turn until one answers with a success status. Each failed attempt is logged, and an error is
 * logged if none succeeded.
 */
package com.sylarix.sdk.client;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程事件客户端。
 * 作为注册请求体时描述一个监听客户端: 分组、接收地址和要监听的事件;
 * 作为服务端的推送器时把事件以 JSON 推送给监听地址。
 */
@Data
public class SinoFormEventClient {

    private static final Logger log = LoggerFactory.getLogger(SinoFormEventClient.class);

    /**
     * 监听分组: 同一分组的多个地址(如同一应用的多个实例)每个事件只由其中一个接收
     */
    private String group;
    /**
     * 接收事件的主机, 为空时取注册请求的来源 IP
     */
    private String host;
    private Integer port;
    /**
     * 接收事件的路径
     */
    private String path;
    private List<ClientEventListener> eventListeners;

    /**
     * 把事件推送给分组中的一个地址: 按随机顺序逐个尝试, 直到有一个返回成功
     */
    public void postOne(List<String> postUrls, Object event) {
        String body = JSON.toJSONString(event);
        // Copied so the shuffle leaves the caller's list unchanged; the random order spreads
        // events over a group's addresses.
        List<String> urls = new ArrayList<>(postUrls);
        Collections.shuffle(urls);
        for (String url : urls) {
            // try-with-resources closes each response. A non-success status and any exception both
            // move on to the next address.
            try (HttpResponse response = HttpRequest.post(url).body(body, "application/json").execute()) {
                if (response.isOk()) {
                    return;
                }
                log.warn("推送事件到 {} 失败, 状态码 {}", url, response.getStatus());
            } catch (Exception e) {
                log.warn("推送事件到 {} 失败", url, e);
            }
        }
        log.error("事件未能推送到分组 {} 中的任何地址", postUrls);
    }

    /**
     * 客户端监听的事件
     */
    @Data
    public static class ClientEventListener {
        /**
         * 事件类全名, 如 com.sylarix.sdk.event.FlowSendEvent
         */
        private String eventClassName;
    }
}
