package com.sylarix.bff.aspect;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps each request in RequestWrapper before the controllers read its body, so that LogAspect can
 * read the body again for the audit record. Forms (multipart uploads and url-encoded posts) stay
 * unwrapped: the container reads their body as parts and parameters.
 */
@WebFilter(urlPatterns = "/*")
public class RequestWrapperFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String contentType = StringUtils.lowerCase(request.getContentType());
        if (!StringUtils.startsWithAny(contentType, "multipart/", "application/x-www-form-urlencoded")) {
            request = new RequestWrapper((HttpServletRequest) request);
        }
        chain.doFilter(request, response);
    }
}
