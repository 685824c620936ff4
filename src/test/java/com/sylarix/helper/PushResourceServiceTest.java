/*
 * Runs the whole application with MockMvc, creates an application and publishes a form through
 * Forms, then reads back what the receiver at url.resourcePublishUrl got. pushesOf() fetches the
 * receiver's whole list with a plain GET and keeps only the entries whose id is this
 * application's, so pushes from other tests don't count. Creating the application pushes once, and
 * publishing the form pushes the tree again, so the second push carries the form and its pages.
 */
package com.sylarix.helper;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.BffApplication;
import com.sylarix.testsupport.Forms;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The application tree pushed to the portal receiver (url.resourcePublishUrl; the stand-in lists
 * what it got on GET).
 */
@SpringBootTest(classes = BffApplication.class)
@AutoConfigureMockMvc
class PushResourceServiceTest {
    @Autowired
    private MockMvc mvc;
    @Value("${url.resourcePublishUrl}")
    private String receiver;

    @Test
    void publishingAFormPushesTheApplicationTreeWithTheFormAndItsPages() throws Exception {
        // The title gets a System.nanoTime suffix, so each run creates an application with a title
        // of its own.
        JSONObject application = Forms.application(mvc, "推送应用" + System.nanoTime());
        String appId = application.getString("id");
        // Before any form is published, the new application has exactly one push.
        assertThat(pushesOf(appId)).hasSize(1);
        JSONObject form = Forms.publish(mvc, Forms.design("推送表单", application));
        String formId = form.getString("id");

        List<JSONObject> pushes = pushesOf(appId);
        // Publishing adds exactly one more push, and the later one, at index 1, is the tree
        // checked below.
        assertThat(pushes).hasSize(2);
        JSONObject app = pushes.get(1);
        assertThat(app).containsEntry("type", "app").containsEntry("title", application.getString("title"))
                .containsEntry("resourceId", application.getString("resourceId"))
                .containsEntry("url", "/intellisense-form/app/" + appId + "/home");
        JSONObject formNode = app.getJSONArray("children").getJSONObject(0);
        // "from" is the type value the pushed tree carries for a form node, and the test compares
        // it exactly as spelled.
        assertThat(formNode).containsEntry("id", formId).containsEntry("type", "from").containsEntry("title", "推送表单")
                .containsEntry("resourceId", form.getJSONObject("navigationPosition").getString("resourceId"))
                .containsEntry("url", "/intellisense-form/app/" + appId + "/home/form/" + formId);
        JSONArray pages = formNode.getJSONArray("children");
        // There are four page nodes, with ids made from the form id and a fixed suffix, in draft,
        // to-do, done and search order.
        assertThat(pages.stream().map(page -> ((JSONObject) page).getString("id")))
                .containsExactly(formId + "_draft-list", formId + "_todo-list", formId + "_done-list", formId + "_search-list");
        // who may open them: the drafting dept D100, and for the to-do list also role R02 in D120 (the 审批 node)
        assertThat(pages.getJSONObject(0).getJSONObject("auth").getJSONArray("deptId")).containsExactly("D100");
        // The to-do page's deptRole holds the role ids as one string and the dept ids as an array.
        assertThat(pages.getJSONObject(1).getJSONObject("auth").getJSONArray("deptRole"))
                .containsExactly(JSONObject.parseObject("{\"roleIds\":\"R02\",\"deptIds\":[\"D120\"]}"));
    }

    private List<JSONObject> pushesOf(String appId) {
        return JSONArray.parseArray(HttpUtil.get(receiver)).stream().map(JSONObject.class::cast)
                .filter(push -> appId.equals(push.getString("id"))).collect(Collectors.toList());
    }
}
