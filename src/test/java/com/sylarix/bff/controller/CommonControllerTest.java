/*
 * Checks over MockMvc how the current user and the organisation tree are served. A user is found
 * either from the two sinoform-current headers or from an SSO_TICKET cookie issued by the login
 * endpoint, and a missing or unknown ticket yields a 400 with a message. The organisation
 * endpoints return top departments, a department's children, the subtree of the user's own
 * department, a name-search path and a single user's details.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The current user (by header or by SSO ticket cookie) and the organisation, from the UIAS, SSO and
 * designer stand-ins.
 */
@SpringBootTest
@AutoConfigureMockMvc
class CommonControllerTest {

    /**
     * Path prefix shared by every endpoint of the application under test.
     */
    private static final String P = "/apis/intellisense-form";

    @Autowired
    private MockMvc mvc;

    /**
     * Fails the test unless the status is 200, and decodes the body as UTF-8 so that Chinese names
     * compare correctly.
     */
    private String body(RequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void userInfoComesFromTheHeadersOrFromTheTicketCookie() throws Exception {
        // The header path takes both the user id and the department id; the answer carries the
        // department name followed by its parents up to the top.
        JSONObject byHeader = JSON.parseObject(body(get(P + "/common/userInfo")
                .header("sinoform-current-user-id", "u1001").header("sinoform-current-dept-id", "D120")));
        assertThat(byHeader.getString("userName")).isEqualTo("张三");
        assertThat(byHeader.getString("deptId")).isEqualTo("D120");
        assertThat(byHeader.getJSONArray("deptInfoName")).containsExactly("财务部", "示例集团");

        // Logs in first so that a real ticket exists; the ticket is then sent back only as a
        // cookie.
        String ticket = JSON.parseObject(body(post(P + "/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"lisi\",\"password\":\"123456\"}"))).getString("ticket");
        JSONObject byTicket = JSON.parseObject(body(get(P + "/common/userInfo").cookie(new Cookie("SSO_TICKET", ticket))));
        assertThat(byTicket.getString("userId")).isEqualTo("u1002");
        assertThat(byTicket.getJSONArray("roleIds")).contains("R02", "R01");

        // With neither headers nor a cookie there is no user, and the message asks the user to log
        // in again.
        mvc.perform(get(P + "/common/userInfo"))
                .andExpect(status().isBadRequest()).andExpect(content().string("登录信息未获取到，请尝试重新登录"));
        mvc.perform(get(P + "/common/userInfo").cookie(new Cookie("SSO_TICKET", "ST-unknown")))
                .andExpect(status().isBadRequest()).andExpect(content().string("ticket 获取用户信息失败"));
    }

    /**
     * Reduces a JSON array of tree nodes to their ids, in order, so that a whole level can be
     * compared at once.
     */
    private static JSONArray ids(String json) {
        JSONArray ids = new JSONArray();
        JSON.parseArray(json).forEach(node -> ids.add(((JSONObject) node).getString("id")));
        return ids;
    }

    @Test
    void organisationTreesAndUserDetails() throws Exception {
        // type=2 gives the top departments; type=3 with a department id gives its children, with
        // sub-departments before users.
        assertThat(ids(body(get(P + "/common/orgInfo?type=2")))).containsExactly("D100", "D200");
        assertThat(ids(body(get(P + "/common/orgInfo?type=3&id=D120&nodeType=dept")))).containsExactly("D121", "u1001", "u1002");

        JSONArray selfDept = JSON.parseArray(body(get(P + "/common/getDeptAndUserInfo?type=user&deptRange=selfDept&deptId=D120")));
        assertThat(selfDept.getJSONObject(0).getString("title")).isEqualTo("财务部");
        // The children of the own department match the type=3 listing of D120 above.
        assertThat(ids(selfDept.getJSONObject(0).getJSONArray("children").toJSONString())).containsExactly("D121", "u1001", "u1002");
        // expanding a sub node of the own dept gives its children
        assertThat(ids(body(get(P + "/common/getDeptAndUserInfo?type=user&deptRange=selfDept&deptId=D120&id=D121")))).containsExactly("u1003");
        // a search by name gives the path from the given dept down to the match
        JSONArray found = JSON.parseArray(body(get(P + "/common/getDeptAndUserInfo").param("type", "user")
                .param("deptId", "D200").param("id", "D200").param("name", "赵")));
        // The path starts below the given department D200 at D210, and D210 lists only the
        // matching user.
        assertThat(found.getJSONObject(0).getString("id")).isEqualTo("D210");
        assertThat(ids(found.getJSONObject(0).getJSONArray("children").toJSONString())).containsExactly("u1004");
        // An unknown department id is answered with 400, not with an empty list.
        mvc.perform(get(P + "/common/getDeptAndUserInfo?type=dept&deptRange=selfDept&deptId=D999"))
                .andExpect(status().isBadRequest()).andExpect(content().string("用户的部门信息未找到"));

        JSONObject lisi = JSON.parseObject(body(get(P + "/common/user/u1002")));
        // The status is compared as the string "1".
        assertThat(lisi.getString("status")).isEqualTo("1");
        assertThat(lisi.getJSONArray("userInfo").getJSONObject(0).getString("userFullName")).isEqualTo("李四");
    }
}
