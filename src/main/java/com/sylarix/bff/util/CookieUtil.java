/*
 * Reads one cookie value by name from a servlet request.
 */
package com.sylarix.bff.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Cookie 工具
 */
public class CookieUtil {

    /**
     * 取请求中指定名称的 cookie 值, 没有时返回 null
     */
    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null rather than an empty array when the request carries no cookies.
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            // Names are compared case-sensitively, and the first match wins.
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
