/*
 * Logs users in through the login endpoint and checks the user record it answers: id, name, depts
 * in order, roles and all depts. A wrong password is refused with 400 and a message. The menu test
 * publishes a new form through Forms and checks which users find it in the mobile form list and
 * which menu pages each user sees. pages reads the titles of the first menu entry's resources, in
 * order.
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
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Login through the SSO stand-in and the forms and menus a user may see.
 */
@SpringBootTest
@AutoConfigureMockMvc
class LoginControllerTest {

    private static final String P = "/apis/intellisense-form";

    @Autowired
    private MockMvc mvc;

    /**
     * Expects 200, so it is used only for valid logins; the wrong-password case is sent
     * separately.
     */
    private JSONObject login(String username, String password) throws Exception {
        String body = mvc.perform(post(P + "/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(body);
    }

    @Test
    void loginAnswersTheTicketAndTheUserAndRefusesAWrongPassword() throws Exception {
        // A successful login answers status true, a ticket and the userInfo object checked below.
        JSONObject zhangsan = login("zhangsan", "123456");
        assertThat(zhangsan.getBoolean("status")).isTrue();
        assertThat(zhangsan.getString("ticket")).isNotEmpty();
        JSONObject user = zhangsan.getJSONObject("userInfo");
        assertThat(user.getString("userId")).isEqualTo("u1001");
        assertThat(user.getString("userName")).isEqualTo("张三");
        assertThat(user.getString("deptId")).isEqualTo("D110"); // the default dept
        // containsExactly checks order too, with the default dept listed first.
        assertThat(user.getJSONArray("deptInfo")).containsExactly("D110", "D100");
        // contains lets the user hold more roles than these two, while the second user below must
        // hold exactly R03.
        assertThat(user.getJSONArray("roleIds")).contains("R03", "R01");
        assertThat(user.getJSONArray("allDeptIds")).containsExactly("D110", "D120");

        JSONObject zhaoliu = login("zhaoliu", "123456").getJSONObject("userInfo");
        // This user's unit dept is D200.
        assertThat(zhaoliu.getString("unitDeptId")).isEqualTo("D200");
        assertThat(zhaoliu.getJSONArray("roleIds")).containsExactly("R03");

        // A wrong password gives 400 with the error message as the body.
        mvc.perform(post(P + "/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"lisi\",\"password\":\"wrong\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("用户名或密码错误"));
    }

    private JSONArray getArray(String url) throws Exception {
        return JSON.parseArray(mvc.perform(get(P + url)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * An empty menu gives an empty list; otherwise only the titles of the first entry's resources
     * are taken, in order.
     */
    private List<String> pages(String url) throws Exception {
        JSONArray menus = getArray(url);
        return menus.isEmpty() ? Collections.emptyList() : menus.getJSONObject(0).getJSONArray("resources").stream()
                .map(page -> ((JSONObject) page).getString("title")).collect(Collectors.toList());
    }

    @Test
    void menusListThePagesOfAPublishedFormTheUserTakesPartIn() throws Exception {
        // drafted by dept D100 (lisi is in it), approved by R02 in D120; zhaoliu of D200 has no part
        String id = Forms.publish(mvc, Forms.design("菜单测试单" + System.nanoTime(), null)).getString("id");

        // u1002 in D120 finds the new form in the mobile list, while u1004 of D210 does not.
        assertThat(getArray("/mobile/forms?userId=u1002&deptId=D120").toJavaList(JSONObject.class))
                .anySatisfy(menu -> assertThat(menu.getString("formDesignId")).isEqualTo(id));
        assertThat(getArray("/mobile/forms?userId=u1004&deptId=D210").toJavaList(JSONObject.class))
                .noneSatisfy(menu -> assertThat(menu.getString("formDesignId")).isEqualTo(id));

        String ofForm = "&formDesignId=" + id;
        // The mobile form menu has three pages; the desktop menu adds a fourth, the query list.
        assertThat(pages("/mobile/form-menus?userId=u1002&deptId=D120" + ofForm)).containsExactly("草稿列表", "待办列表", "已办列表");
        assertThat(pages("/menu?userId=u1002&deptId=D120" + ofForm)).containsExactly("草稿列表", "待办列表", "已办列表", "查询列表");
        // A user with no part in the form gets an empty menu array.
        assertThat(getArray("/menu?userId=u1004&deptId=D210" + ofForm)).isEmpty();
    }
}
