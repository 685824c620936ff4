/*
 * Tests menu groups through AppJobs, which creates applications, groups and forms through MockMvc
 * and reads the resource tree through ResourceManager. Each test builds its own application. The
 * tests check that a group is a child resource of the application with ext "group" and a rising
 * order, that a rename reaches both the resource and the menu, and that promoting a group to an
 * application moves the resource to parent "0" and takes its forms along. Deletion is allowed only
 * for a group without published forms, and it also removes the group's draft forms.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceInfoModel;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Menu groups: resources below the application in the resource centre and entries of its menu.
 */
@SpringBootTest
@AutoConfigureMockMvc
class GroupControllerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private FormDesignDao formDesignDao;
    /**
     * Built fresh in setUp before every test.
     */
    private AppJobs jobs;

    @BeforeEach
    void setUp() {
        jobs = new AppJobs(mvc, resourceManager);
    }

    @Test
    void groupsAreAddedRenamedAndDeleted() throws Exception {
        JSONObject application = jobs.createApplication("分组");
        String id = application.getString("id");
        String first = jobs.addGroup(application, "日常").getString("resourceId");
        String second = jobs.addGroup(application, "差旅").getString("resourceId");
        // Map of the resource centre keyed by resource id, used to read each group's parent, ext
        // and order.
        Map<String, ResourceInfoModel> tree = jobs.resources();
        assertEquals(application.getString("resourceId"), tree.get(first).getResourcePid());
        assertEquals("group", tree.get(second).getExt());
        // The group added later gets the larger order.
        assertTrue(tree.get(second).getResourceOrder() > tree.get(first).getResourceOrder());

        // The PUT renames the group by its resourceId; both the resource name and the first menu
        // entry follow.
        jobs.send(put(P + "/group"), obj("resourceId", first, "name", "费用" + jobs.tag, "applicationId", id)).andExpect(status().isOk());
        assertEquals("费用" + jobs.tag, jobs.resources().get(first).getResourceName());
        assertEquals("费用" + jobs.tag, menu(id).getJSONObject(0).getString("name"));

        // The DELETE carries a JSON body, and its id is the group's resourceId.
        jobs.send(delete(P + "/group"), obj("applicationId", id, "id", second)).andExpect(status().isOk());
        JSONArray menu = menu(id);
        assertEquals(1, menu.size());
        assertEquals(first, menu.getJSONObject(0).getString("id"));
    }

    @Test
    void aGroupBecomesAnApplicationWithItsForms() throws Exception {
        JSONObject application = jobs.createApplication("原应用");
        JSONObject group = jobs.addGroup(application, "提升");
        String groupResource = group.getString("resourceId");
        // The form is published under the group's resource, so the promotion moves it along.
        JSONObject form = jobs.publishNoFlowForm(application, groupResource, "child", "表单");

        assertEquals("ok", text(jobs.send(post(P + "/group/to-application"),
                obj("applicationId", application.getString("id"), "groupId", groupResource)).andExpect(status().isOk())));

        // The promoted application is found among the user's applications by the former group's
        // resourceId, which it keeps.
        JSONObject promoted = jobs.array(P + "/application/createUserId/u-" + jobs.tag).stream().map(JSONObject.class::cast)
                .filter(app -> groupResource.equals(app.getString("resourceId"))).findFirst().get();
        assertEquals(group.getString("name"), promoted.getString("title"));
        assertFalse(promoted.getBoolean("deleteable"));
        // The resource now has parent "0" instead of the old application's resource.
        assertEquals("0", jobs.resources().get(groupResource).getResourcePid());
        // The form's applicationId is rewritten to the new application, which now lists the form
        // as its first menu entry.
        assertEquals(promoted.getString("id"), formDesignDao.findById(form.getString("id")).get().getApplicationId());
        assertEquals(form.getString("id"), menu(promoted.getString("id")).getJSONObject(0).getString("id"));
        assertTrue(menu(application.getString("id")).isEmpty());
    }

    @Test
    void onlyAGroupWithoutPublishedFormsIsDeletedAndItsDraftsWithIt() throws Exception {
        JSONObject application = jobs.createApplication("删除");
        String id = application.getString("id");
        String published = jobs.addGroup(application, "已发布").getString("resourceId");
        jobs.publishNoFlowForm(application, published, "child", "已发布");
        String drafts = jobs.addGroup(application, "草稿").getString("resourceId");
        JSONObject draft = jobs.createNoFlowForm(application, drafts, "child", "草稿");
        menu(id);

        // A group with a published form is refused with 400 and a message, and the menu still
        // holds both groups.
        assertEquals("判断分组下有发布资源，无法删除", text(jobs.send(delete(P + "/group"), obj("applicationId", id, "id", published))
                .andExpect(status().isBadRequest())));
        assertEquals(2, menu(id).size());
        // The draft group can be deleted, which leaves one menu entry.
        jobs.send(delete(P + "/group"), obj("applicationId", id, "id", drafts)).andExpect(status().isOk());
        assertEquals(1, menu(id).size());
        // Deleting the group also removed its draft form from the form store.
        assertFalse(formDesignDao.findById(draft.getString("id")).isPresent());

        // An unknown group id is refused with 400 and its own message.
        assertEquals("分组未找到", text(jobs.send(delete(P + "/group"), obj("applicationId", id, "id", "unknown"))
                .andExpect(status().isBadRequest())));
    }

    /**
     * The application's menu as a JSON array, with top-level entries in order.
     */
    private JSONArray menu(String applicationId) throws Exception {
        return jobs.array(P + "/applicationMenu/" + applicationId + "/menu");
    }
}
