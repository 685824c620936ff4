/*
 * Drives the real application through MockMvc with the auth interceptor switched on. Each request
 * asks for the userInfo endpoint with some mix of the SSO_TICKET, userid and KOAL_CERT_CN cookies.
 * A real ticket comes from a login call to the SSO service, which must be running while the test
 * runs. The refused cases are told apart by their status and response body. The certificate case
 * uses a session shared by two requests, because the interceptor remembers the first certificate
 * there.
 */
package com.sylarix.bff.interceptor;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * With sinoform.enableAuthInterceptor on, every request needs a valid SSO ticket cookie, a userid
 * cookie of the same user and a certificate cookie that stays the same within the session.
 */
@SpringBootTest(properties = "sinoform.enableAuthInterceptor=true")
@AutoConfigureMockMvc
class AuthInterceptorTest {

    private static final String USER_INFO = "/apis/intellisense-form/common/userInfo";

    @Autowired
    private MockMvc mvc;

    /** A ticket of lisi (u1002) from the SSO stand-in. */
    private static String ticket() {
        // The login form sends the password as an MD5 hex digest, as hutool's SecureUtil.md5 gives
        // it, rather than in plain text.
        Map<String, Object> form = new HashMap<>();
        form.put("username", "lisi");
        form.put("password", SecureUtil.md5("123456"));
        // The ticket is read from the "ticket" field of the JSON reply. A failed login would leave
        // it null and break every request that uses it.
        return JSON.parseObject(HttpUtil.post("http://127.0.0.1:18090/sso/app/ticket/login", form)).getString("ticket");
    }

    @Test
    void requestsWithoutAMatchingTicketUserOrCertificateAreRefused() throws Exception {
        String ticket = ticket();
        // With no cookies at all, the request is refused before any user lookup.
        mvc.perform(get(USER_INFO))
                .andExpect(status().isUnauthorized()).andExpect(content().string("登录信息失效"));
        // A ticket the SSO service does not know gives a different refusal body from a request
        // with no cookies.
        mvc.perform(get(USER_INFO).cookie(new Cookie("SSO_TICKET", "ST-unknown"), new Cookie("userid", "u1002")))
                .andExpect(status().isUnauthorized()).andExpect(content().string("获取用户信息失败"));
        // The ticket is valid, but it belongs to u1002 while the userid cookie names u1001, so the
        // mismatch message is returned.
        mvc.perform(get(USER_INFO).cookie(new Cookie("SSO_TICKET", ticket), new Cookie("userid", "u1001"),
                        new Cookie("KOAL_CERT_CN", "cert-a")))
                .andExpect(status().isUnauthorized()).andExpect(content().string("cookie中的信息和当前登录信息无法匹配"));
        // A ticket and userid of the same user are still refused without a certificate cookie.
        // Only the status is checked.
        mvc.perform(get(USER_INFO).cookie(new Cookie("SSO_TICKET", ticket), new Cookie("userid", "u1002")))
                .andExpect(status().isUnauthorized());

        // the first certificate of the session is kept; another one later is refused
        MockHttpSession session = new MockHttpSession();
        // The first request in the session that carries a certificate passes, and the body holds
        // the ticket's user id.
        mvc.perform(get(USER_INFO).session(session).cookie(new Cookie("SSO_TICKET", ticket), new Cookie("userid", "u1002"),
                        new Cookie("KOAL_CERT_CN", "cert-a")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.userId").value("u1002"));
        // The second request in the same session names another certificate, so it is refused
        // although the ticket and user still match.
        mvc.perform(get(USER_INFO).session(session).cookie(new Cookie("SSO_TICKET", ticket), new Cookie("userid", "u1002"),
                        new Cookie("KOAL_CERT_CN", "cert-b")))
                .andExpect(status().isUnauthorized()).andExpect(content().string("证书校验失败"));
    }
}
