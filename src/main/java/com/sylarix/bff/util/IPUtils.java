/*
 * Finds the client address of a servlet request from proxy headers, or from the connection when no
 * header gives one.
 */
package com.sylarix.bff.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端 IP 工具
 */
public class IPUtils {

    private static final String UNKNOWN = "unknown";

    /**
     * 取客户端 IP: 先看代理转发的请求头(多级代理时取第一个), 都没有时取连接的远端地址
     */
    public static String getIpAddr(HttpServletRequest request) {
        String[] headers = {"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"};
        for (String header : headers) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
                // Headers are tried in array order, and blank or "unknown" values are skipped.
                // From a list such as "A, B" the first entry, A, is returned trimmed.
                return ip.split(",")[0].trim();
            }
        }
        String ip = request.getRemoteAddr();
        // 本机 IPv6 回环地址按 IPv4 返回
        return "0:0:0:0:0:0:0:1".equals(ip) ? "127.0.0.1" : ip;
    }
}
