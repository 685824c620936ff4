/*
 * Drives the role-management endpoints through MockMvc and checks every role write against the
 * external role table, which uiasRole reads with a SQL query sent over HTTP. The first test saves
 * two roles under a fresh appId and checks the name-clash rule. It then renames one role and finds
 * it by id, by name and by dept, and finally deletes it and confirms that both the external row
 * and the getById lookup are gone. The second test publishes the role-management page once while
 * the resource centre fails and once normally, then checks that the menu reaches only the user
 * granted in the publish parameters.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Business roles of an application, kept in step with the roles of the UIAS stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormRoleControllerTest {

    /**
     * Base path that postJson and every direct get or post call put in front of the endpoint path.
     */
    static final String P = "/apis/intellisense-form";

    @Autowired
    private MockMvc mvc;

    /**
     * Fails the test unless the answer is 200, and decodes the body as UTF-8 so the Chinese role
     * names compare equal; callers parse the string themselves.
     */
    private String body(RequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * The body goes through fastjson, so a JSONObject is sent with exactly the keys it holds,
     * including those of a response being sent back.
     */
    private static RequestBuilder postJson(String url, Object body) {
        return post(P + url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body));
    }

    /** A role of unit D100 at dept level L102. */
    static JSONObject role(String appId, String roleName) {
        // The code is built from the name, so two roles with different names also get different
        // codes, e.g. "code-出纳app-123".
        JSONObject role = new JSONObject();
        role.put("appId", appId);
        role.put("roleName", roleName);
        role.put("code", "code-" + roleName);
        role.put("dplvId", "L102");
        role.put("deptid", "D100");
        role.put("createUserId", "u1000");
        return role;
    }

    /** The role's row in the UIAS stand-in, or null. */
    static JSONObject uiasRole(String roleId) {
        // The answer's "message" array holds the matching rows with lower-case column keys, as the
        // asserts on "rolename" and "sub_id" read them; only the first row is returned, and an
        // empty array gives null, which the check after delete relies on.
        JSONArray rows = JSON.parseObject(HttpUtil.get("http://127.0.0.1:18090/uias/dept/getDataBySql",
                Collections.singletonMap("sql", "SELECT * FROM SYS_FLOW_ROLE WHERE ROLEID = '" + roleId + "'"))).getJSONArray("message");
        return rows.isEmpty() ? null : rows.getJSONObject(0);
    }

    /**
     * Asks whether roleName is free at level L102 of unit D100; the four calls in the test show
     * "0" for taken and "1" for free, and a given roleId lets that role keep its own name.
     */
    private String checkName(String roleName, String roleId) throws Exception {
        JSONObject request = new JSONObject();
        request.put("dplvId", "L102");
        request.put("deptid", "D100");
        request.put("roleName", roleName);
        request.put("roleId", roleId);
        return body(postJson("/roleManage/checkRoleName", request));
    }

    @Test
    void rolesAreSavedInUiasTooAndTheNameCheckRefusesATakenName() throws Exception {
        // The nanoTime suffix makes the appId and both role names new on each run, so the dept
        // query that expects exactly two roles sees only this run's roles.
        String appId = "app-" + System.nanoTime();
        String cashier = "出纳" + appId;
        JSONObject first = JSON.parseObject(body(postJson("/roleManage/save", role(appId, cashier))));
        JSONObject second = JSON.parseObject(body(postJson("/roleManage/save", role(appId, "复核" + appId))));
        String roleId = first.getString("roleId");
        // Each save answers the stored role with its generated roleId, and the two ids must
        // differ.
        assertThat(roleId).isNotEmpty().isNotEqualTo(second.getString("roleId"));
        assertThat(uiasRole(roleId).getString("rolename")).isEqualTo(cashier);
        // The save also wrote the role to the external table, with its name and a fixed sub_id.
        assertThat(uiasRole(roleId).getString("sub_id")).isEqualTo("sinoform-local");

        // a taken name is refused, for a new role and for another role; a role keeps its own name
        assertThat(checkName(cashier, null)).isEqualTo("0");
        // Passing the second role's id is still refused, because the name belongs to the first
        // role, not to the role being checked.
        assertThat(checkName(cashier, second.getString("roleId"))).isEqualTo("0");
        assertThat(checkName(cashier, roleId)).isEqualTo("1");
        assertThat(checkName("新名" + appId, null)).isEqualTo("1");

        // first is the save response, so sending it back to update carries the roleId and every
        // other field unchanged; only the name differs.
        first.put("roleName", "会计" + appId);
        body(postJson("/roleManage/update", first));
        assertThat(uiasRole(roleId).getString("rolename")).isEqualTo("会计" + appId);
        assertThat(JSON.parseObject(body(get(P + "/roleManage/getById/" + roleId))).getString("roleName")).isEqualTo("会计" + appId);
        // The partial name "会计" within appId matches only the renamed role, so the other role,
        // named "复核…", is left out of the result.
        assertThat(JSON.parseArray(body(get(P + "/roleManage/query").param("appId", appId).param("roleName", "会计")
                .param("code", "")))).extracting(o -> ((JSONObject) o).getString("roleId")).containsExactly(roleId);
        // roles of the dept level of D121 (L103) and of D120 (L102)
        assertThat(JSON.parseArray(body(get(P + "/roleManage/getByDeptId?deptid=D121&appId=" + appId)))).isEmpty();
        // D120 sits at level L102, where both roles were saved, so both come back; D121 sits at
        // L103, where this app has no roles.
        assertThat(JSON.parseArray(body(get(P + "/roleManage/getByDeptId?deptid=D120&appId=" + appId)))).hasSize(2);
        assertThat(JSON.parseArray(body(get(P + "/roleManage/getDeptLevel?pkdeptid=D100"))))
                .extracting(o -> ((JSONObject) o).getString("dplvId")).containsExactly("L101", "L102", "L103");

        // the candidate role tree leaves the application's roles out
        String roleTree = body(get(P + "/common/orgInfo?type=1"));
        // Existing role R01 is in the tree, while the role just saved is not.
        assertThat(roleTree).contains("\"R01\"").doesNotContain(roleId);

        // Delete answers "1"; afterwards the row is absent from the external table.
        assertThat(body(post(P + "/roleManage/delete/" + roleId))).isEqualTo("1");
        assertThat(uiasRole(roleId)).isNull();
        // A deleted role gives 400, not an empty 200 answer.
        mvc.perform(get(P + "/roleManage/getById/" + roleId)).andExpect(status().isBadRequest());
    }

    @Test
    void publishingTheRoleManagementPageGrantsItsMenu() throws Exception {
        String appId = "app-" + System.nanoTime();
        // fastjson accepts this lenient JSON with unquoted keys and single quotes; manageAll
        // grants the page to the single user u1003 of D121.
        JSONObject para = JSON.parseObject("{userId: 'u1000', deptId: 'D100', navigationPosition: {ext: 'roleManage'},"
                + " permission: {manageAll: [{type: 'user', id: 'u1003', deptId: 'D121', name: '王五'}]}}");
        para.put("appId", appId);
        para.put("appName", "应用" + appId);
        // refused once by the resource centre, the page is sent again by the next publish
        Forms.whileResourceCentreFails(mvc, () -> assertThat(JSON.parseObject(body(postJson("/roleManage/pub", para))).getString("state")).isEqualTo("1"));
        // Once the resource centre works again, the publish answers state "0"; the resourceId read
        // below exists only after this successful publish.
        assertThat(JSON.parseObject(body(postJson("/roleManage/pub", para))).getString("state")).isEqualTo("0");

        // getPubInfo answers the resourceId assigned at publish and the userList taken from
        // permission.manageAll.
        JSONObject pubInfo = JSON.parseObject(body(get(P + "/roleManage/getPubInfo?appId=" + appId)));
        String resourceId = pubInfo.getString("resourceId");
        assertThat(resourceId).isNotEmpty();
        assertThat(pubInfo.getJSONArray("userList").getJSONObject(0).getString("id")).isEqualTo("u1003");
        // The granted user's menu contains the resource, while u1004, who was not granted it, does
        // not see it.
        assertThat(body(get(P + "/common/getResourceMenu?userId=u1003"))).contains(resourceId);
        assertThat(body(get(P + "/common/getResourceMenu?userId=u1004"))).doesNotContain(resourceId);
    }
}
