package com.sylarix.bff;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.servlet.http.Cookie;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Test set-up through the REST endpoints: an application of admin (u1000, logged in) with one published
 * flow form (fields applyTitle and amountTotal; start → draft → end).
 */
public final class PublishedForms {
    public static final String API = "/apis/intellisense-form";

    private PublishedForms() {
    }

    /** Logs admin in; the answer's ticket as the SSO cookie. */
    public static Cookie ssoCookie(MockMvc mvc, String cookieName) throws Exception {
        return new Cookie(cookieName, call(mvc.perform(post(API + "/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"admin\",\"password\":\"admin123\"}"))).getString("ticket"));
    }

    public static JSONObject createApplication(MockMvc mvc, Cookie sso) throws Exception {
        return call(mvc.perform(post(API + "/application").cookie(sso).contentType(MediaType.APPLICATION_JSON)
                .content("{\"title\":\"应用" + unique() + "\",\"createUserId\":\"u1000\",\"createUserName\":\"管理员\","
                        + "\"createDeptId\":\"D100\",\"createDeptName\":\"示例集团\"}")));
    }

    /** The published design as the pub endpoint answers it (with tableName and the flow id). */
    public static JSONObject publishForm(MockMvc mvc, JSONObject application) throws Exception {
        String node = "{\"id\":\"%s\",\"type\":\"%s\",\"name\":\"%s\",\"x\":%d,\"y\":100,\"nodeOperation\":[]%s}";
        String design = "{\"title\":\"表单" + unique() + "\",\"applicationId\":\"" + application.getString("id") + "\","
                + "\"createUserId\":\"u1000\",\"createUserName\":\"管理员\",\"createDeptId\":\"D100\",\"createDeptName\":\"示例集团\","
                + "\"formConfig\":{\"items\":[{\"id\":\"i1\",\"fieldName\":\"applyTitle\",\"title\":\"标题\",\"type\":\"input\"},"
                + "{\"id\":\"i2\",\"fieldName\":\"amountTotal\",\"title\":\"金额\",\"type\":\"number\"}]},"
                + "\"flowConfigs\":[{\"flowName\":\"审批\",\"nodes\":["
                + String.format(node, "n1", "startevent", "开始", 0, "") + ","
                + String.format(node, "n2", "usertask", "起草", 100, ",\"candidate\":{\"roles\":[{\"id\":\"R01\",\"title\":\"起草人\"}]}") + ","
                + String.format(node, "n3", "endevent", "结束", 200, "") + "],"
                + "\"lines\":[{\"id\":\"l1\",\"sourceRef\":\"n1\",\"targetRef\":\"n2\",\"path\":[[0,0],[1,1]]},"
                + "{\"id\":\"l2\",\"sourceRef\":\"n2\",\"targetRef\":\"n3\",\"path\":[[0,0],[1,1]]}]}],"
                + "\"navigationPosition\":{\"reference\":\"" + application.getString("resourceId") + "\",\"position\":\"child\",\"ext\":\"flow\"}}";
        JSONObject saved = call(mvc.perform(post(API + "/formDesign").contentType(MediaType.APPLICATION_JSON).content(design)));
        return call(mvc.perform(post(API + "/formDesign/pub").contentType(MediaType.APPLICATION_JSON).content(saved.toJSONString())));
    }

    public static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static JSONObject call(ResultActions actions) throws Exception {
        return JSONObject.parseObject(actions.andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }
}
