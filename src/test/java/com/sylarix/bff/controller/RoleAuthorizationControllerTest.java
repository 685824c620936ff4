/*
 * Drives role management and role authorization through MockMvc, reusing the path prefix, the role
 * builder and the role lookup of FormRoleControllerTest. Roles are saved under an application id
 * made unique with System.nanoTime. The grant helper then sends the user's whole set of role ids
 * in a dept each time, so a smaller set revokes the roles left out. The test reads the grants from
 * both sides, by role through holders and by user through the roles-of-user query. It then checks
 * that a role still held cannot be deleted, and that it can be deleted once an empty set has
 * cleared the grants.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.FormRoleControllerTest.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * Granting and revoking an application's business roles for a user in a dept, in the UIAS stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
class RoleAuthorizationControllerTest {

    @Autowired
    private MockMvc mvc;

    /**
     * Performs the request, requires 200, and decodes the body as UTF-8 so that non-ASCII names
     * compare correctly.
     */
    private String body(RequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Saves a role built by FormRoleControllerTest.role and returns the roleId from the JSON
     * answer.
     */
    private String saveRole(String appId, String name) throws Exception {
        return JSON.parseObject(body(post(P + "/roleManage/save").contentType(MediaType.APPLICATION_JSON)
                .content(FormRoleControllerTest.role(appId, name).toJSONString()))).getString("roleId");
    }

    /** The user is to hold exactly these roles of the application in the dept. */
    private void grant(String appId, String userId, String deptId, ResultMatcher expected, String... roleIds) throws Exception {
        // The expected matcher lets a caller assert a failure status as well as success; pkdeptid
        // and authorId are the same fixed values on every call.
        JSONObject request = new JSONObject();
        request.put("userId", userId);
        request.put("deptId", deptId);
        request.put("roleIds", Arrays.asList(roleIds));
        request.put("appId", appId);
        request.put("pkdeptid", "D100");
        request.put("authorId", "u1000");
        mvc.perform(post(P + "/roleAuthorization/save").contentType(MediaType.APPLICATION_JSON).content(request.toJSONString()))
                .andExpect(expected);
    }

    /**
     * Lists the users who hold the role, filtered by a fragment of the user name; the dept name
     * filter is always sent empty.
     */
    private JSONArray holders(String roleId, String userName) throws Exception {
        return JSON.parseArray(body(get(P + "/roleAuthorization/getUserByRoleId").param("roleId", roleId)
                .param("userName", userName).param("deptName", "")));
    }

    private JSONArray rolesOfZhangsanInD120(String appId) throws Exception {
        // Unlike the other helpers, this one puts its dept, user and app in the query string and
        // fixes the dept and user it asks about.
        return JSON.parseArray(body(get(P + "/roleAuthorization/getRoleInfoByUserId?deptId=D120&userId=u1001&appId=" + appId)));
    }

    @Test
    void aGrantedRoleIsListedBothWaysKeepsTheRoleFromDeletionAndCanBeRevoked() throws Exception {
        String appId = "app-" + System.nanoTime();
        String checker = saveRole(appId, "核对" + appId);
        String keeper = saveRole(appId, "保管" + appId);

        // Grants both roles at once, so the next call can show that a set that leaves one out
        // revokes it.
        grant(appId, "u1001", "D120", status().isOk(), checker, keeper);
        grant(appId, "u1001", "D120", status().isOk(), checker); // keeps checker, revokes keeper
        assertThat(holders(checker, "").getJSONObject(0).getString("userid")).isEqualTo("u1001");
        assertThat(holders(checker, "张").getJSONObject(0).getString("deptid")).isEqualTo("D120");
        // A name fragment that matches no holder gives an empty list, not an error.
        assertThat(holders(checker, "李")).isEmpty();
        assertThat(holders(keeper, "")).isEmpty();
        assertThat(rolesOfZhangsanInD120(appId)).extracting(o -> ((JSONObject) o).getString("roleId")).containsExactly(checker);

        // a role in use is not deleted
        assertThat(body(post(P + "/roleManage/delete/" + checker))).isEqualTo("0");
        // The role is still present in the authorization service after the refused delete.
        assertThat(FormRoleControllerTest.uiasRole(checker)).isNotNull();

        // a user outside the dept cannot be granted a role there
        grant(appId, "u1004", "D120", status().isInternalServerError(), keeper);

        // An empty role set revokes every role of this application for the user in that dept.
        grant(appId, "u1001", "D120", status().isOk());
        assertThat(holders(checker, "")).isEmpty();
        assertThat(rolesOfZhangsanInD120(appId)).isEmpty();
        // Once no one holds the roles, each delete answers "1".
        assertThat(body(post(P + "/roleManage/delete/" + checker))).isEqualTo("1");
        assertThat(body(post(P + "/roleManage/delete/" + keeper))).isEqualTo("1");
    }
}
