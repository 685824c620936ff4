/*
 * Builds the HTTP URL on which a registered listener receives events, falling back to the IP its
 * request came from.
 */
package com.sylarix.sdk.util;

import com.sylarix.sdk.client.SinoFormEventClient;

import org.apache.commons.lang3.StringUtils;

/**
 * 事件推送地址工具
 */
public class EventUtil {

    /**
     * 客户端接收事件的地址: http://{host}:{port}{path}, 客户端未声明 host 时用其请求来源 IP
     */
    public static String getAddress(String ip, SinoFormEventClient client) {
        String host = StringUtils.isNotBlank(client.getHost()) ? client.getHost() : ip;
        String path = StringUtils.defaultString(client.getPath());
        // A missing leading slash is added, so path events gives host:port/events; a null or empty
        // path adds nothing after the port.
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        return "http://" + host + ":" + client.getPort() + path;
    }
}
