/*
 * Drives a full template round trip over MockMvc. An application is built with a published form
 * carrying a serial-number field, an unpublished form, a root dashboard charting that draft, and a
 * group holding a second dashboard. It is then saved as a template, listed, shared and copied into
 * a new application. The copy is checked through its application record, its menu and the server
 * behind workflowServerUri, showing that forms, flows, the sequence type, dashboards and the group
 * get fresh ids while the source stays published. A second test covers create, update and delete
 * of a bare template and the 400 answer for an id that no longer exists.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.SequenceTypeDao;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * An application (published form with a serial number and a child form, unpublished form, dashboard, group with a
 * dashboard) saved as a template, shared, and copied into a new application; the template's own edits.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationTemplateControllerTest {

    /**
     * Mock servlet client; requests go through the full Spring context without opening a network
     * port.
     */
    @Autowired
    private MockMvc mvc;
    /**
     * Read after the copy to check that the copied serial-number field points at a newly stored
     * sequence type with the same title.
     */
    @Autowired
    private SequenceTypeDao sequenceTypeDao;
    /**
     * Host of the server whose getDataBySql endpoint lets the first test query the resource rows
     * created by the copy.
     */
    @Value("${sinoform.workflowServerUri}")
    private String remote;

    @Test
    void applicationIsSavedAsTemplateSharedAndCopiedIntoANewApplication() throws Exception {
        // The nanoTime suffix keeps the application name unique, so repeated runs against the same
        // stores do not collide.
        JSONObject source = Forms.application(mvc, "模板来源" + System.nanoTime());
        JSONObject design = Forms.design("报销单", source);
        // Appends a serial-number item bound to the sequence type id "old"; after the copy it must
        // carry a different id.
        design.getJSONObject("formConfig").getJSONArray("items").add(JSON.parseObject(
                "{\"id\":\"field_8\",\"fieldName\":\"field_8\",\"title\":\"报销编号\",\"type\":\"serialNumber\",\"sequenceTypeId\":\"old\",\"layoutFormField\":false}"));
        JSONObject published = Forms.publish(mvc, design);
        // Saved only, never published, so the template holds one form that has no tables.
        JSONObject draft = Forms.send(mvc, post(P + "/formDesign"), Forms.design("借款单", source));
        // The component's formId points at the draft, which lets the copy show whether dashboard
        // references are remapped to the copied form.
        Forms.send(mvc, post(P + "/dashboard"), dashboard("借款看板", source, source.getString("resourceId"))
                .fluentPut("components", JSON.parseArray("[{\"type\":\"bar\",\"formId\":\"" + draft.getString("id") + "\",\"formName\":\"借款单\"}]")));
        // The group hangs below the application's own resource; its new resourceId becomes the
        // reference of the second dashboard, which makes that dashboard the group's child.
        JSONObject group = Forms.send(mvc, post(P + "/group"), new JSONObject().fluentPut("name", "差旅").fluentPut("ext", "group")
                .fluentPut("superId", source.getString("resourceId")).fluentPut("resourceId", source.getString("resourceId"))
                .fluentPut("order", "child").fluentPut("url", "").fluentPut("applicationId", source.getString("id")));
        Forms.send(mvc, post(P + "/dashboard"), dashboard("差旅看板", source, group.getString("resourceId")));

        // A fresh user id means the per-user list below holds this template alone, so contains()
        // can demand exactly one id.
        String userId = "tpl" + System.nanoTime();
        JSONObject template = Forms.send(mvc, post(P + "/applicationTemplate/create-template-form-application"), new JSONObject()
                .fluentPut("id", source.getString("id")).fluentPut("title", "报销模板").fluentPut("createUserId", userId));
        String templateId = template.getString("id");
        assertThat(templateId).isNotEqualTo(source.getString("id"));
        assertThat(template.getBoolean("shareable")).isFalse();
        // The node order follows creation order: published form, draft, root dashboard, group; the
        // group's dashboard is nested inside the group, not listed at this level.
        assertThat(template.getJSONArray("resource").stream().map(node -> ((JSONObject) node).getString("ext")))
                .containsExactly("flow", "flow", "dashboard", "group");

        // The per-user list leaves out the resource tree, while the single fetch below includes
        // it.
        mvc.perform(get(P + "/applicationTemplate/list/" + userId))
                .andExpect(jsonPath("$[*].id", contains(templateId))).andExpect(jsonPath("$[0].resource").doesNotExist());
        // A new template starts unshared, so the common list must not show it until shareable is
        // set to true.
        mvc.perform(get(P + "/applicationTemplate/commonList")).andExpect(jsonPath("$[*].id", not(hasItem(templateId))));
        Forms.send(mvc, put(P + "/applicationTemplate/shareable"), new JSONObject().fluentPut("id", templateId).fluentPut("shareable", true));
        mvc.perform(get(P + "/applicationTemplate/commonList")).andExpect(jsonPath("$[*].id", hasItem(templateId)));
        mvc.perform(get(P + "/applicationTemplate/" + templateId))
                .andExpect(jsonPath("$.title").value("报销模板")).andExpect(jsonPath("$.createUserId").value(userId))
                .andExpect(jsonPath("$.resource[3].children[0].name").value("差旅看板"));

        // The response body is the new application's id as plain text, not JSON.
        String copyId = mvc.perform(post(P + "/applicationTemplate/create-application-from-template").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + templateId + "\",\"createUserId\":\"u1001\",\"createUserName\":\"张三\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        JSONObject copy = JSON.parseObject(mvc.perform(get(P + "/application/" + copyId)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
        assertThat(copy.getString("title")).isEqualTo("报销模板");
        assertThat(copy.getString("createUserId")).isEqualTo("u1001");
        // The copy gets its own navigation resource, so the menus of source and copy stay apart.
        assertThat(copy.getString("resourceId")).isNotEqualTo(source.getString("resourceId"));
        // Lists the resources whose parent is the copy's resource on the remote server; the group
        // name must be among them, showing that the group was created there as well.
        assertThat(HttpUtil.get("http://" + remote + "/workflow/processdata/getDataBySql",
                Map.of("sql", "SELECT RESOURCENAME FROM SYS_RESOURCE WHERE RESOURCEPID = '" + copy.getString("resourceId") + "'"))).contains("差旅");

        // The menu keeps the template order, so indexes 0 to 3 are the published form, the draft,
        // the root dashboard and the group.
        JSONArray menu = JSON.parseArray(mvc.perform(get(P + "/applicationMenu/" + copyId + "/menu")).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
        // forms: new ids in the new application, unpublished, no tables, new flow and node ids, a new serial number type
        JSONObject form = menu.getJSONObject(0).getJSONObject("formDesign");
        assertThat(form.getString("id")).isNotEqualTo(published.getString("id"));
        assertThat(form.getString("applicationId")).isEqualTo(copyId);
        assertThat(form.getBoolean("publishStatus")).isFalse();
        assertThat(form.getString("tableName")).isNull();
        assertThat(form.getString("createUserId")).isEqualTo("u1001");
        // The copied form holds only a reference to its parent resource; its own resourceId stays
        // null because it is not published.
        assertThat(form.getJSONObject("navigationPosition").getString("reference")).isEqualTo(copy.getString("resourceId"));
        assertThat(form.getJSONObject("navigationPosition").getString("resourceId")).isNull();
        JSONArray items = form.getJSONObject("formConfig").getJSONArray("items");
        // Item 4 is the child form; its table name is cleared along with the parent form's.
        assertThat(items.getJSONObject(4).getString("tableName")).isNull();
        // The serial-number item appended before publishing is read back at index 5.
        String sequenceTypeId = items.getJSONObject(5).getString("sequenceTypeId");
        assertThat(sequenceTypeId).isNotEqualTo("old");
        assertThat(sequenceTypeDao.findById(sequenceTypeId).orElseThrow().getTitle()).isEqualTo("报销编号");
        JSONObject flow = form.getJSONArray("flowConfigs").getJSONObject(0);
        // A null flow id means the flow is new and gets an id when the form is published.
        assertThat(flow.getString("id")).isNull();
        // Node ids are renewed, and the next assertion checks that the first line's sourceRef was
        // rewritten to the new start node id, so the flow graph still connects.
        assertThat(flow.getJSONArray("nodes").getJSONObject(0).getString("id")).isNotEqualTo("start");
        assertThat(flow.getJSONArray("lines").getJSONObject(0).getString("sourceRef"))
                .isEqualTo(flow.getJSONArray("nodes").getJSONObject(0).getString("id"));
        String draftCopyId = menu.getJSONObject(1).getString("id");
        assertThat(draftCopyId).isNotEqualTo(draft.getString("id"));
        // dashboards: new ids in the new application, pointing at the copied form; the group is a new resource
        JSONObject board = menu.getJSONObject(2).getJSONObject("dashboard");
        assertThat(board.getString("appId")).isEqualTo(copyId);
        // The component's formId is remapped from the source draft to its copy, which is read from
        // menu index 1.
        assertThat(board.getJSONArray("components").getJSONObject(0).getString("formId")).isEqualTo(draftCopyId);
        JSONObject copiedGroup = menu.getJSONObject(3);
        assertThat(copiedGroup.getString("resourceId")).isNotEqualTo(group.getString("resourceId"));
        // The dashboard nested in the group also belongs to the copy.
        assertThat(copiedGroup.getJSONArray("children").getJSONObject(0).getJSONObject("dashboard").getString("appId")).isEqualTo(copyId);

        // the source form is untouched, and the copy publishes into tables of its own
        mvc.perform(get(P + "/formDesign/" + published.getString("id")))
                .andExpect(jsonPath("$.tableName").value(published.getString("tableName"))).andExpect(jsonPath("$.publishStatus").value(true));
        // Publishing the copied form is what creates its tables.
        JSONObject copyPublished = Forms.send(mvc, post(P + "/formDesign/pub"), form);
        // The copy and its child form get new form_ table names, so the copy's data never mixes
        // with the source's.
        assertThat(copyPublished.getString("tableName")).startsWith("form_").isNotEqualTo(published.getString("tableName"));
        assertThat(copyPublished.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName"))
                .startsWith("form_").isNotEqualTo(published.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName"));
    }

    @Test
    void templateIsUpdatedAndDeletedAndUnknownIdsAreRefused() throws Exception {
        // Unique per run, so the list below returns only this template.
        String userId = "tpl" + System.nanoTime();
        // createTime in the request is ignored; the server stamps its own time, which the next
        // assertion checks.
        JSONObject template = Forms.send(mvc, post(P + "/applicationTemplate/create"), new JSONObject().fluentPut("title", "空模板")
                .fluentPut("createUserId", userId).fluentPut("createTime", "2000-01-01 00:00:00").fluentPut("resource", new JSONArray()));
        String id = template.getString("id");
        assertThat(template.getString("createTime")).isNotEqualTo("2000-01-01 00:00:00");

        // The whole template is sent back with only the title changed.
        Forms.send(mvc, put(P + "/applicationTemplate/" + id), template.fluentPut("title", "改名模板"));
        mvc.perform(get(P + "/applicationTemplate/list/" + userId)).andExpect(jsonPath("$[*].title", contains("改名模板")));

        // Delete answers with the deleted id as plain text.
        mvc.perform(delete(P + "/applicationTemplate/" + id)).andExpect(content().string(id));
        // Each of get, delete, share and copy must reject the deleted id with 400 and the same
        // message.
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[] {
                get(P + "/applicationTemplate/" + id), delete(P + "/applicationTemplate/" + id),
                put(P + "/applicationTemplate/shareable"), post(P + "/applicationTemplate/create-application-from-template")}) {
            // One body serves all four requests: it holds the id the PUT and POST endpoints read
            // and the shareable flag the share endpoint expects.
            mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\",\"shareable\":true}"))
                    .andExpect(status().isBadRequest()).andExpect(content().string("应用模版未找到"));
        }
    }

    /**
     * Builds an unpublished dashboard owned by u1000 that sits as a child of the resource passed
     * as reference, either the application's or the group's.
     */
    private static JSONObject dashboard(String title, JSONObject application, String reference) {
        return new JSONObject().fluentPut("title", title).fluentPut("appId", application.getString("id")).fluentPut("isPublic", false)
                .fluentPut("createUserId", "u1000").fluentPut("components", new JSONArray()).fluentPut("navigationPosition", new JSONObject()
                        .fluentPut("position", "child").fluentPut("ext", "dashboard").fluentPut("reference", reference));
    }
}
