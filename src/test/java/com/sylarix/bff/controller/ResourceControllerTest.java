/*
 * Exercises the resource-tree endpoints through MockMvc, using the shared AppJobs helper to create
 * an application, its groups and forms, and reading the tree back with jobs.resources(), a map
 * keyed by resource id. The first test adds a page under a group, renames it and moves one group
 * after the other. It then checks the new parent and order, the menu that was stored, and the
 * error returned for an unknown application. The second test publishes a form without a flow under
 * one group and moves it, with its design attached, under another group. It checks that the
 * resource parent, the design's navigation reference and the publication records all follow the
 * move.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.AppJobs.P;
import static com.sylarix.bff.controller.AppJobs.obj;
import static com.sylarix.bff.controller.AppJobs.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.ResourceModelDao;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceInfoModel;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Edits of the resource tree: add, rename and move a menu resource, and republish a moved form.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ResourceControllerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private ResourceModelDao resourceModelDao;
    /**
     * Created anew before each test from the injected MockMvc and ResourceManager.
     */
    private AppJobs jobs;

    @BeforeEach
    void setUp() {
        jobs = new AppJobs(mvc, resourceManager);
    }

    @Test
    void resourcesAreAddedRenamedAndMoved() throws Exception {
        JSONObject application = jobs.createApplication("资源");
        String first = jobs.addGroup(application, "甲").getString("resourceId");
        String second = jobs.addGroup(application, "乙").getString("resourceId");
        // Order "child" puts the new page under the first group, which the parent check below
        // confirms.
        String page = AppJobs.json(jobs.send(post(P + "/resource"), obj("name", "页面" + jobs.tag, "resourceId", first,
                "order", "child", "url", "/page")).andExpect(status().isOk())).getString("resourceId");
        assertEquals(first, jobs.resources().get(page).getResourcePid());

        // The rename sends only the id and the new name; the name is then read back from the tree.
        jobs.send(put(P + "/resource"), obj("resourceId", page, "name", "新页面" + jobs.tag)).andExpect(status().isOk());
        assertEquals("新页面" + jobs.tag, jobs.resources().get(page).getResourceName());

        // the first group moves after the second; the menu is stored as sent
        JSONArray menu = new JSONArray(Arrays.asList(obj("id", second, "resourceId", second, "name", "乙", "ext", "group"),
                obj("id", first, "resourceId", first, "name", "甲", "ext", "group")));
        // The request names the resource to move (id), the resource it is placed against
        // (resourceId) and the placement ("after"); the menu array is the new layout that is
        // stored.
        jobs.send(put(P + "/resource/move"), obj("id", first, "resourceId", second, "order", "after",
                "applicationId", application.getString("id"), "menu", menu)).andExpect(status().isOk());
        Map<String, ResourceInfoModel> tree = jobs.resources();
        // Both groups sit under the application's root resource, so moving one after the other
        // leaves its parent unchanged.
        assertEquals(application.getString("resourceId"), tree.get(first).getResourcePid());
        // "after" puts the moved group one order step above its reference; for example, if the
        // second group has order 3, the first ends with order 4.
        assertEquals(1, tree.get(first).getResourceOrder() - tree.get(second).getResourceOrder());
        // The stored menu is the array that was sent, so the second group now comes first.
        JSONArray stored = jobs.array(P + "/applicationMenu/" + application.getString("id") + "/menu");
        assertEquals(second, stored.getJSONObject(0).getString("id"));

        // An application id with no stored menu is rejected with 400, and the message is the
        // response body.
        assertEquals("未找到表单菜单数据", text(jobs.send(put(P + "/resource/move"), obj("applicationId", "unknown", "menu", menu))
                .andExpect(status().isBadRequest())));
    }

    @Test
    void aMovedPublishedFormIsPublishedAgainAtItsNewPlace() throws Exception {
        JSONObject application = jobs.createApplication("移动");
        String from = jobs.addGroup(application, "原组").getString("resourceId");
        String to = jobs.addGroup(application, "新组").getString("resourceId");
        JSONObject form = jobs.publishNoFlowForm(application, from, "child", "表单");
        String formResource = form.getJSONObject("navigationPosition").getString("resourceId");

        // The design sent with the move names the new group as its navigation reference; the check
        // below expects the saved design to hold that reference.
        form.getJSONObject("navigationPosition").put("reference", to);
        // In the new menu the form appears as a child of the new group, under its own resource id.
        JSONArray menu = new JSONArray(Arrays.asList(obj("id", from, "resourceId", from, "name", "原组", "ext", "group"),
                obj("id", to, "resourceId", to, "name", "新组", "ext", "group", "children",
                        Arrays.asList(obj("id", form.getString("id"), "resourceId", formResource, "name", "表单", "ext", "noFlow")))));
        jobs.send(put(P + "/resource/move"), obj("id", formResource, "resourceId", to, "order", "child",
                "applicationId", application.getString("id"), "formDesign", form, "menu", menu)).andExpect(status().isOk());

        // The form's resource now hangs under the new group.
        assertEquals(to, jobs.resources().get(formResource).getResourcePid());
        // The design saved by the service carries the new reference after the move.
        assertEquals(to, formDesignService.find(form.getString("id")).get().getNavigationPosition().getReference());
        // published first in the old group, then again in the new one
        assertEquals(Arrays.asList(from, to), resourceModelDao.findByProps(new String[]{"workId"}, new Object[]{form.getString("id")})
                .stream().map(model -> model.getPosition().getResourceId()).collect(Collectors.toList()));
    }
}
