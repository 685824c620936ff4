/*
 * Checks the application menu endpoints with the full program context. It covers the stored menu
 * of groups and forms with its dashboard and form views, the placement of forms by navigation
 * reference and position, and editing of the stored ApplicationMenu. It also covers the
 * field-value and dependent-value endpoints over rows written straight into a published form's SQL
 * table. AppJobs drives the endpoints, while ApplicationMenuDao and JdbcTemplate reach the stores
 * directly.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.AppJobs.P;
import static com.sylarix.bff.controller.AppJobs.obj;
import static com.sylarix.bff.controller.AppJobs.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.ApplicationMenuDao;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.resource.manager.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The menu tree of an application (groups, forms) and the field values of a published form's table.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationMenuControllerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private ApplicationMenuDao applicationMenuDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    private AppJobs jobs;

    @BeforeEach
    void setUp() {
        // A new AppJobs for each test gives each test its own tag.
        jobs = new AppJobs(mvc, resourceManager);
    }

    @Test
    void menuHoldsTheGroupsAndFormsOfTheApplication() throws Exception {
        JSONObject application = jobs.createApplication("菜单树");
        String id = application.getString("id");
        JSONObject group = jobs.addGroup(application, "分组");
        JSONObject draft = jobs.createNoFlowForm(application, group.getString("resourceId"), "child", "草稿");
        // The draft goes into the group and the published form goes to the top level, so the
        // checks below can tell the two apart.
        JSONObject published = jobs.publishNoFlowForm(application, application.getString("resourceId"), "child", "已发布");

        JSONArray menu = jobs.array(P + "/applicationMenu/" + id + "/menu");
        // The top level holds the group first, then the published form.
        assertEquals(Arrays.asList(group.getString("resourceId"), published.getString("id")), ids(menu));
        JSONObject draftNode = menu.getJSONObject(0).getJSONArray("children").getJSONObject(0);
        assertEquals(draft.getString("id"), draftNode.getString("id"));
        // The draft's node embeds its form design, whose publishStatus is false.
        assertFalse(draftNode.getJSONObject("formDesign").getBoolean("publishStatus"));
        // The published form's node carries the navigation resource id from the publish response.
        assertEquals(published.getJSONObject("navigationPosition").getString("resourceId"), menu.getJSONObject(1).getString("resourceId"));

        // published forms only; all forms, those in groups first
        JSONArray publishedOnly = jobs.array(P + "/applicationMenu/" + id + "/dashboard");
        // The dashboard keeps the group but empties it, because the group's only form is a draft.
        assertEquals(0, publishedOnly.getJSONObject(0).getJSONArray("children").size());
        assertEquals(published.getString("id"), publishedOnly.getJSONObject(1).getString("id"));
        // The form view flattens the tree, so the draft in the group comes before the published
        // top-level form.
        assertEquals(Arrays.asList(draft.getString("id"), published.getString("id")), ids(jobs.array(P + "/applicationMenu/" + id + "/form")));

        // Renaming goes through the stored document: the copy read by the DAO is edited and sent
        // back whole under its own id.
        ApplicationMenu stored = applicationMenuDao.getByApplicationId(id).get();
        stored.getMenu().get(0).setName("改名" + jobs.tag);
        jobs.send(put(P + "/applicationMenu/" + stored.getId()), stored).andExpect(status().isOk());
        assertEquals("改名" + jobs.tag, jobs.array(P + "/applicationMenu/" + id + "/menu").getJSONObject(0).getString("name"));
    }

    @Test
    void formsArePlacedByTheirNavigationPosition() throws Exception {
        JSONObject application = jobs.createApplication("位置");
        String group = jobs.addGroup(application, "分组").getString("resourceId");
        JSONObject inGroup = jobs.publishNoFlowForm(application, group, "child", "组内");
        String inGroupResource = inGroup.getJSONObject("navigationPosition").getString("resourceId");
        JSONObject afterInGroup = jobs.createNoFlowForm(application, inGroupResource, "after", "组内其后");
        JSONObject top = jobs.createNoFlowForm(application, application.getString("resourceId"), "child", "顶层");
        JSONObject afterGroup = jobs.createNoFlowForm(application, group, "after", "分组其后");

        JSONArray menu = jobs.array(P + "/applicationMenu/" + application.getString("id") + "/menu");
        // The expected top-level order is the group, then the form placed after it, then the top
        // form added as a child of the application; so after inserts right behind its reference.
        assertEquals(Arrays.asList(group, afterGroup.getString("id"), top.getString("id")), ids(menu));
        // Inside the group, after places the second form right behind the first.
        assertEquals(Arrays.asList(inGroup.getString("id"), afterInGroup.getString("id")), ids(menu.getJSONObject(0).getJSONArray("children")));

        // A copy of the top form without its id, so the post creates a new design, pointed at a
        // reference that no resource has.
        JSONObject lost = JSONObject.parseObject(top.toJSONString());
        lost.remove("id");
        lost.getJSONObject("navigationPosition").put("reference", "unknown" + jobs.tag);
        // The answer is 400 with the reference-not-found message, followed by the unknown
        // reference.
        assertEquals("参考资源未找到:unknown" + jobs.tag, text(jobs.send(post(P + "/formDesign"), lost).andExpect(status().isBadRequest())));
    }

    @Test
    void fieldValuesOfAPublishedFormAreSortedAndFiltered() throws Exception {
        JSONObject application = jobs.createApplication("取值");
        JSONObject form = jobs.publishNoFlowForm(application, application.getString("resourceId"), "child", "领用");
        String formId = form.getString("id");
        // Four rows with a repeated name, so the checks show that duplicates are kept in sorting
        // and filtering.
        String[][] rows = {{"签字笔", "3"}, {"笔记本", "5"}, {"回形针", "10"}, {"笔记本", "2"}};
        for (int i = 0; i < rows.length; i++) {
            String rowId = new ObjectId().toHexString();
            JSONObject data = obj("field_1", rows[i][0], "field_2", rows[i][1]);
            // The table name is uppercased to match the SQL column naming; OVERALLVALUE holds the
            // whole row as JSON beside the field columns, and creation times rise by one second
            // per row in row order.
            jdbcTemplate.update("INSERT INTO " + form.getString("tableName").toUpperCase()
                            + " (ID, FORMDESIGNID, OVERALLVALUE, CREATE_TIME, FIELD_1, FIELD_2) VALUES (?, ?, ?, ?, ?, ?)",
                    rowId, formId, obj("id", rowId, "formDesignId", formId, "data", data).toJSONString(),
                    "2026-01-01 00:00:0" + i, rows[i][0], rows[i][1]);
        }
        String values = P + "/applicationMenu/formFieldValue/" + formId;

        // 1/2: by the field, text in pinyin order and numbers by value; 3/4: by creation time
        JSONObject ascending = AppJobs.json(mvc.perform(get(values + "/field_1/1")));
        // The answer reports the field's type along with its values.
        assertEquals("input", ascending.getString("type"));
        assertEquals(Arrays.asList("笔记本", "笔记本", "回形针", "签字笔"), ascending.getJSONArray("values"));
        assertEquals(Arrays.asList("签字笔", "回形针", "笔记本", "笔记本"), AppJobs.json(mvc.perform(get(values + "/field_1/2"))).getJSONArray("values"));
        // The number field sorts by value, so 10 comes last, after 5.
        assertEquals(Arrays.asList("2", "3", "5", "10"), AppJobs.json(mvc.perform(get(values + "/field_2/1"))).getJSONArray("values"));
        // Order 4 is newest first by creation time, so rows come back as 3, 2, 1, 0.
        assertEquals(Arrays.asList("笔记本", "回形针", "笔记本", "签字笔"), AppJobs.json(mvc.perform(get(values + "/field_1/4"))).getJSONArray("values"));
        // With order 3, oldest first, and the filter field_2*1 > 3, only the rows with 5 and 10
        // remain: 笔记本, then 回形针.
        assertEquals(Arrays.asList("笔记本", "回形针"), AppJobs.json(mvc.perform(get(values + "/field_1/3")
                .param("optionFilter", "field_2*1 > 3"))).getJSONArray("values"));
        // An unknown form id answers 404.
        mvc.perform(get(P + "/applicationMenu/formFieldValue/unknown/field_1/1")).andExpect(status().isNotFound());

        // relyValue returns the field_2 values of rows whose field_1 is 笔记本: 5 from row 1 and 2
        // from row 3, in row order.
        JSONObject rely = AppJobs.json(jobs.send(post(P + "/applicationMenu/relyValue"), obj("formId", formId, "relyFieldId", "field_2",
                "relyFieldType", "numberInput", "filters", Arrays.asList(obj("id", "field_1", "value", "笔记本")))));
        assertEquals("numberInput", rely.getString("type"));
        assertEquals(Arrays.asList("5", "2"), rely.getJSONArray("value"));
    }

    private static List<String> ids(JSONArray nodes) {
        // Collects the id of each node on one level, in order.
        return nodes.stream().map(node -> ((JSONObject) node).getString("id")).collect(Collectors.toList());
    }
}
