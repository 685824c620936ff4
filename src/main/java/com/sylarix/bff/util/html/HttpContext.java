/*
 * Lets code outside controllers reach the servlet request that Spring binds to the current thread.
 */
package com.sylarix.bff.util.html;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前线程的 HTTP 请求
 */
public class HttpContext {

    /**
     * 当前请求, 不在请求线程中时返回 null
     */
    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // The attributes are null on threads with no bound request, such as background pool
        // threads.
        return attributes == null ? null : attributes.getRequest();
    }
}
