/*
 * Runs the full program context and checks applications end to end through AppJobs. Creating an
 * application places it as a top-level resource and pushes it to the publish address. Listing by
 * creator, retitling, moving and deleting must keep the resource tree in step. The menu endpoint
 * must mirror the resource children, and the PC and mobile navigation endpoints must show only
 * what a given user's department or role allows.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.AppJobs.P;
import static com.sylarix.bff.controller.AppJobs.obj;
import static com.sylarix.bff.controller.AppJobs.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.config.UrlBuild;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.testsupport.Forms;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Applications against MongoDB and the UIAS stand-in: each is a top-level resource of the resource
 * centre, and its navigation shows what the user may use.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationControllerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private UrlBuild urlBuild;
    private AppJobs jobs;

    @BeforeEach
    void setUp() {
        // A new AppJobs for each test gives each test its own tag, so the creator listing counts
        // only that test's applications.
        jobs = new AppJobs(mvc, resourceManager);
    }

    @Test
    void applicationsAreCreatedListedRetitledMovedAndDeleted() throws Exception {
        JSONObject a = jobs.createApplication("报销");
        JSONObject b = jobs.createApplication("采购");
        String aResource = a.getString("resourceId");
        String bResource = b.getString("resourceId");
        Map<String, ResourceInfoModel> tree = jobs.resources();
        // A top-level resource has "0" as its parent id.
        assertEquals("0", tree.get(aResource).getResourcePid());
        assertEquals(a.getString("title"), tree.get(aResource).getResourceName());
        // a new application goes after the last top-level resource
        assertTrue(tree.get(bResource).getResourceOrder() > tree.get(aResource).getResourceOrder());
        // Reads the publish address back with a plain GET; the pushed list must hold a node with
        // the application's id and type app.
        JSONArray pushed = JSON.parseArray(HttpUtil.get(urlBuild.getResourcePublishUrl()));
        assertTrue(pushed.stream().map(JSONObject.class::cast)
                .anyMatch(node -> a.getString("id").equals(node.getString("id")) && "app".equals(node.getString("type"))));

        // Both applications share the creator u-<tag>, so exactly two come back.
        JSONArray mine = jobs.array(P + "/application/createUserId/u-" + jobs.tag);
        assertEquals(2, mine.size());
        // A freshly created application with nothing in it reports deleteable as true.
        assertTrue(mine.getJSONObject(0).getBoolean("deleteable"));

        // Retitling takes the application id and its resource id; both the stored document and the
        // resource name must then change.
        jobs.send(put(P + "/application/retitle"), obj("id", a.getString("id"), "resourceId", aResource, "title", "费用" + jobs.tag))
                .andExpect(status().isOk());
        JSONObject stored = AppJobs.json(mvc.perform(get(P + "/application/" + a.getString("id"))));
        assertEquals("费用" + jobs.tag, stored.getString("title"));
        // The creator survives the retitle.
        assertEquals("u-" + jobs.tag, stored.getString("createUserId"));
        assertEquals("费用" + jobs.tag, jobs.resources().get(aResource).getResourceName());

        // For a move, id is the resource id being moved and resourceId is the reference; order
        // after places a behind b.
        jobs.send(put(P + "/application/move"), obj("id", aResource, "resourceId", bResource, "order", "after"))
                .andExpect(status().isOk());
        tree = jobs.resources();
        // After the move, a's order value is above b's, which reverses the creation order.
        assertTrue(tree.get(aResource).getResourceOrder() > tree.get(bResource).getResourceOrder());

        // Delete answers 204; afterwards a read answers 400 with the not-found message, and the
        // creator listing drops to one.
        mvc.perform(delete(P + "/application/" + b.getString("id"))).andExpect(status().isNoContent());
        assertEquals("应用未找到", text(mvc.perform(get(P + "/application/" + b.getString("id"))).andExpect(status().isBadRequest())));
        assertEquals(1, jobs.array(P + "/application/createUserId/u-" + jobs.tag).size());
    }

    @Test
    void menuIsTheResourceTreeBelowTheApplication() throws Exception {
        JSONObject application = jobs.createApplication("菜单");
        JSONObject group = jobs.addGroup(application, "分组");
        // Adds a page with a url under the group through the generic resource endpoint.
        JSONObject page = AppJobs.json(jobs.send(post(P + "/resource"),
                obj("name", "页面" + jobs.tag, "resourceId", group.getString("resourceId"), "order", "child", "url", "/page")));

        JSONArray menu = jobs.array(P + "/application/menu/" + application.getString("id"));
        assertEquals(1, menu.size());
        // The top level of the menu is the group, and the page appears one level down among its
        // children.
        assertEquals(group.getString("resourceId"), menu.getJSONObject(0).getString("id"));
        assertEquals("group", menu.getJSONObject(0).getString("ext"));
        JSONObject child = menu.getJSONObject(0).getJSONArray("children").getJSONObject(0);
        assertEquals(page.getString("resourceId"), child.getString("resourceId"));
        assertEquals("页面" + jobs.tag, child.getString("name"));

        // an application whose resource the resource centre does not know has no menu
        application.put("resourceId", "unknown" + jobs.tag);
        // Sends the whole application back through the general update endpoint, now carrying a
        // resource id that the resource centre has no record of.
        jobs.send(put(P + "/application/" + application.getString("id")), application).andExpect(status().isOk());
        // The menu lookup then answers 400 with the menu-not-found message.
        assertEquals("应用菜单未找到", text(mvc.perform(get(P + "/application/menu/" + application.getString("id")))
                .andExpect(status().isBadRequest())));
    }

    @Test
    void navigationShowsOnlyWhatTheUserMayUse() throws Exception {
        JSONObject application = jobs.createApplication("导航");
        String applicationId = application.getString("id");
        JSONObject group = jobs.addGroup(application, "分组");
        jobs.addGroup(application, "空组");
        // Publishes the form as a child of the first group, so the second group stays empty.
        JSONObject form = jobs.publishNoFlowForm(application, group.getString("resourceId"), "child", "登记");
        String formResource = form.getJSONObject("navigationPosition").getString("resourceId");

        // u1000 is in D100, which may use the form; u1004 (D210) may not. Empty groups are left out.
        JSONArray pc = jobs.array(P + "/application/pc/applicationMenu?userId=u1000&applicationId=" + applicationId);
        assertEquals(1, pc.size());
        // PC navigation lists groups at the top with forms as children, so the form id is read one
        // level down.
        assertEquals(group.getString("resourceId"), pc.getJSONObject(0).getString("id"));
        assertEquals(form.getString("id"), pc.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
        // a workflow form shows the pages of the user's part: D110 (u1001) starts it, R02 in D120 (u1002) approves
        JSONObject design = Forms.design("审批" + jobs.tag, application);
        design.remove("viewers");
        design.getJSONArray("flowConfigs").getJSONObject(0).getJSONArray("nodes").getJSONObject(0)
                .getJSONObject("candidate").put("depts", Arrays.asList(obj("id", "D110")));
        String flow = Forms.publish(mvc, design).getString("id");
        // The starter gets four pages in this order, draft first; the approver gets the same list
        // without the draft page. Each page id is the form id plus a suffix.
        assertEquals(Arrays.asList(flow + "_draft-list", flow + "_todo-list", flow + "_done-list", flow + "_search-list"), pages(flow, "u1001", applicationId));
        assertEquals(Arrays.asList(flow + "_todo-list", flow + "_done-list", flow + "_search-list"), pages(flow, "u1002", applicationId));
        // u1004 may use neither the no-flow form nor the workflow form, so its PC navigation is
        // empty.
        assertTrue(jobs.array(P + "/application/pc/applicationMenu?userId=u1004&applicationId=" + applicationId).isEmpty());

        // The mobile application list is checked as raw text for the application id.
        assertTrue(text(mvc.perform(get(P + "/application/mobile?userId=u1000"))).contains(applicationId));
        assertFalse(text(mvc.perform(get(P + "/application/mobile?userId=u1004"))).contains(applicationId));
        // Mobile navigation needs the application's resource id as well as its id.
        JSONArray mobile = jobs.array(P + "/application/mobile/applicationMenu?userId=u1000&applicationId=" + applicationId
                + "&applicationResourceId=" + application.getString("resourceId"));
        assertEquals(1, mobile.size()); // neither the empty group nor the workflow form is u1000's
        // Mobile children carry the form's navigation resource id rather than the form id.
        assertEquals(formResource, mobile.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("resourceId"));

        // The per-user resource list holds the form's navigation resource only for the allowed
        // user.
        assertTrue(text(mvc.perform(get(P + "/application/resource/u1000"))).contains(formResource));
        assertFalse(text(mvc.perform(get(P + "/application/resource/u1004"))).contains(formResource));
    }

    private List<Object> pages(String formId, String userId, String applicationId) throws Exception {
        // Finds the node whose id is the form id in the user's PC navigation and returns its
        // children's ids in order; get() throws if there is no such node.
        return jobs.array(P + "/application/pc/applicationMenu?userId=" + userId + "&applicationId=" + applicationId).stream()
                .map(JSONObject.class::cast).filter(node -> formId.equals(node.getString("id"))).findFirst().get()
                .getJSONArray("children").stream().map(page -> ((JSONObject) page).get("id")).collect(Collectors.toList());
    }
}
