/*
 * Intercepts Spring MVC requests and stops each one with a 401 text response unless its SSO ticket
 * and user checks pass; when the app config disables it, every request proceeds. preHandle reads
 * the ticket from the configured cookie and posts it to the SSO service's /ticket/authTicket
 * endpoint. It then compares the user ID returned there with the userid cookie. It also copies the
 * certificate cookie into the session under the configured key, and checkKey compares the cookie
 * with that stored value. writeResponse is the shared way each check reports its failure.
 */
package com.sylarix.bff.interceptor;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.util.CookieUtil;
import com.sylarix.config.AppConfig;
import com.sylarix.core.service.AuthService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/*
    权限管理拦截器
 */
public class AuthInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(AuthInterceptor.class);

    /**
     * 口令码key名称变量
     */
    @Value("${configs.COOKIE_KEY_CODE}")
    private String cookieKeyCode;

    /**
     * sso单点系统service,
     */
    @Value("${sso.ssoService:}")
    private String ssoService;

    /**
     * cookie名称
     */
    @Value(("${sso.cookieName}"))
    private String cookieName;

    /**
     * 权限服务
     */
    @Autowired
    private AuthService authService;

    /**
     * 应用配置
     */
    @Autowired
    private AppConfig appConfig;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // When the auth flag is off, no check runs and the handler proceeds.
        if (!appConfig.isEnableAuthInterceptor()) {
            return true;
        }
        log.info("拦截器【AuthInterceptor】,拦截到了");
        //1.校验登录信息
        String ticket = CookieUtil.getCookie(request, cookieName);
        if (StrUtil.isEmpty(ticket)) {
            writeResponse(response, "登录信息失效");
            return false;
        }
        // The ticket is sent as a form parameter, and the JSON reply's error flag and user object
        // drive the checks below.
        Map<String, Object> ssoParam = new HashMap<>();
        ssoParam.put("ticket", ticket);
        //2.通过SSO服务校验ticket
        String responseStr = HttpUtil.post(ssoService+"/ticket/authTicket", ssoParam);
        JSONObject userObject = JSONObject.parseObject(responseStr);
        if (userObject.getBoolean("error")) {
            writeResponse(response, "获取用户信息失败");
            return false;
        }

        /*
            3.判断口令码是否在session存在，不存在从Cookie中获取，有从Cookie中获取后放入到session中
         */
        String sessionValue = (String) request.getSession().getAttribute(cookieKeyCode);
        // The session value is written only while it is empty, so once stored it stays, and later
        // checkKey calls compare the cookie against it.
        if (StrUtil.isEmpty(sessionValue)) {
            String cookieKey = CookieUtil.getCookie(request, "KOAL_CERT_CN");
            if (StrUtil.isNotEmpty(cookieKey)) {
                request.getSession().setAttribute(cookieKeyCode, cookieKey);
            }
        }

        //3.2获取用户信息
        JSONObject userInfo = userObject.getJSONObject("user");
        String userid = userInfo.getString("userid");
        String cookieUserid = CookieUtil.getCookie(request, "userid");
        // A missing user ID on either side counts as a mismatch, as does any difference, e.g. SSO
        // user "a1" with cookie "a2".
        if (StrUtil.isEmpty(userid) || StrUtil.isEmpty(cookieUserid) || !userid.equals(cookieUserid)) {
            writeResponse(response, "cookie中的信息和当前登录信息无法匹配");
            return false;
        } else {
            //4.校验证书一致性
            if (!checkKey(request, response)) {
                // checkKey has already written a message when the certificate cookie is empty, so
                // a second message is written only when the cookie exists but did not match.
                if (StrUtil.isNotEmpty(CookieUtil.getCookie(request, "KOAL_CERT_CN"))) {
                    writeResponse(response, "证书校验失败");
                }
                return false;
            }
        }
        return true;

    }

    /**
     * Sets status 401 and writes the message to the body as UTF-8 bytes.
     */
    private void writeResponse(HttpServletResponse response, String content) throws IOException {
        response.setStatus(401);
        ServletOutputStream out = response.getOutputStream();
        response.setHeader("Content-type", "text/html;charset=UTF-8");
        out.write(content.getBytes(Charset.forName("UTF8")));
    }

    /**
     * 验证Cookie与session中的KEY是否一致
     */
    private Boolean checkKey(HttpServletRequest request, HttpServletResponse response) throws IOException {
        log.debug("验证cookie与session中key是否一致====");
        boolean isVail = true;
        String cookieKey = CookieUtil.getCookie(request, "KOAL_CERT_CN");
        log.debug("cookie中的证书： {}", cookieKey);
        if (StrUtil.isEmpty(cookieKey)) {
            writeResponse(response, "cookie中未找到【K***_CERT_C*】属性值");
            return false;
        }

        String sessionKey = (String) request.getSession().getAttribute(cookieKeyCode);
        //打印session中的证书
        log.debug("session中的证书： {}", sessionKey);
        // Reached only with a non-empty cookie value; the result is false only when the session
        // holds a non-blank value that differs from it.
        if (StrUtil.isBlank(cookieKey)) {
            isVail = true;
        } else if (StrUtil.isNotBlank(sessionKey)) {
            isVail = cookieKey.equals(sessionKey);
        } else {
            isVail = true;
        }

        //打印证书验证通过状态
        log.debug("证书验证： {}", isVail ? "通过" : "未通过");
        return isVail;
    }
}
