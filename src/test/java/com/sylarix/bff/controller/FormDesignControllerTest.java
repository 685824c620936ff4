/*
 * Drives form designs over MockMvc through saving, listing, field and item queries, update,
 * rename, delete and publish. It then checks the results in three places: the local schema through
 * JdbcTemplate and information_schema, the workflow server's tables through its getDataBySql
 * endpoint, and the portal receiver's list of pushes. Each test creates its own application, named
 * with a nanoTime suffix, so repeated runs do not share names. The publish test depends on the
 * order of its steps: the first publish creates the tables and workflow, a row is inserted, and
 * the second publish must alter those tables while keeping that row.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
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
import com.sylarix.testsupport.Forms;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Form design and publishing through the REST endpoints, against MariaDB, the MongoDB stand-in and
 * the remote stand-in (designer, resource centre, portal receiver).
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormDesignControllerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Value("${sinoform.workflowServerUri}")
    private String remote;
    /**
     * Full URL that answers with a JSON array of the application pushes the portal receiver has
     * received; pushedFormsOf reads it.
     */
    @Value("${url.resourcePublishUrl}")
    private String receiver;

    @Test
    void designIsSavedListedRenamedAndDeleted() throws Exception {
        JSONObject application = Forms.application(mvc, "设计应用" + System.nanoTime());
        JSONObject inApp = Forms.send(mvc, post(P + "/formDesign"), Forms.design("应用内表单", application));
        // A null application makes a standalone form, which shows up in the per-user list but not
        // under any application.
        JSONObject alone = Forms.send(mvc, post(P + "/formDesign"), Forms.design("独立表单", null));
        assertThat(inApp.getBoolean("publishStatus")).isFalse();
        assertThat(inApp.getString("sysId")).isEqualTo("sinoform-local");

        // contains matches the whole id list in order, so the application must hold exactly this
        // one form.
        mvc.perform(get(P + "/formDesign/application/" + application.getString("id")))
                .andExpect(jsonPath("$[*].id", contains(inApp.getString("id"))));
        String list = mvc.perform(get(P + "/formDesign/list/u1000")).andReturn().getResponse().getContentAsString();
        assertThat(list).contains(alone.getString("id")).doesNotContain(inApp.getString("id"));
        // formItemList returns the nested item tree, where item 4 is the subform and its second
        // child is field_7.
        mvc.perform(get(P + "/formDesign/formItemList/" + inApp.getString("id")))
                .andExpect(jsonPath("$[4].children[1].fieldName").value("field_7"));
        // The fields list holds only the five top-level fields, with the subform field_5 flagged,
        // and leaves out the subform's children.
        mvc.perform(get(P + "/formDesign/" + inApp.getString("id") + "/fields"))
                .andExpect(jsonPath("$[*].fieldName", contains("field_1", "field_2", "field_3", "field_4", "field_5")))
                .andExpect(jsonPath("$[4].subform").value(true));

        // fluentPut changes inApp itself and returns it, so the whole design with the new title is
        // sent to the update endpoint.
        JSONObject changed = inApp.fluentPut("title", "改过的表单");
        Forms.send(mvc, put(P + "/formDesign/" + inApp.getString("id")), changed);
        // Rename carries the id both in the path and in the body, and answers 204 with no body.
        mvc.perform(put(P + "/formDesign/rename/" + alone.getString("id")).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"formDesignId\":\"" + alone.getString("id") + "\",\"newName\":\"新名称\"}"))
                .andExpect(status().isNoContent());
        mvc.perform(get(P + "/formDesign/" + inApp.getString("id"))).andExpect(jsonPath("$.title").value("改过的表单"));
        mvc.perform(get(P + "/formDesign/" + alone.getString("id"))).andExpect(jsonPath("$.title").value("新名称"));

        mvc.perform(delete(P + "/formDesign/" + alone.getString("id"))).andExpect(status().isNoContent());
        // After delete, the plain get answers 404, while formItemList below answers 400 with the
        // plain-text message 表单未找到.
        mvc.perform(get(P + "/formDesign/" + alone.getString("id"))).andExpect(status().isNotFound());
        mvc.perform(get(P + "/formDesign/formItemList/" + alone.getString("id")))
                .andExpect(status().isBadRequest()).andExpect(content().string("表单未找到"));
    }

    @Test
    void publishCreatesTablesWorkflowAndResourcesThenAltersTheTables() throws Exception {
        JSONObject application = Forms.application(mvc, "发布应用" + System.nanoTime());
        // The returned published design is read below for the main table name, the subform's table
        // name and the flow id.
        JSONObject form = Forms.publish(mvc, Forms.design("差旅报销", application));
        String formId = form.getString("id");
        String table = form.getString("tableName");
        JSONArray items = form.getJSONObject("formConfig").getJSONArray("items");
        // Item 4 is the subform, and its own tableName names the child table.
        String childTable = items.getJSONObject(4).getString("tableName");
        String flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        assertThat(form.getBoolean("publishStatus")).isTrue();
        assertThat(form.getJSONObject("navigationPosition").getString("resourceId")).isNotEmpty();
        assertThat(table).startsWith("form_").isNotEqualTo(childTable);
        assertThat(childTable).startsWith("form_");

        // containsExactly fixes both order and types: twelve system columns come first, then
        // FIELD_1 to FIELD_4. The subform field_5 gets no main-table column but a FIELD_5_ID link
        // column in its child table.
        assertThat(columns(table)).containsExactly("ID varchar(24)", "FORMDESIGNID varchar(24)", "OVERALLVALUE longtext",
                "USER_ID varchar(32)", "USER_NAME varchar(50)", "DEPT_ID varchar(32)", "DEPT_NAME varchar(50)",
                "STATUS varchar(10)", "CREATE_TIME varchar(20)", "WORKFLOWID varchar(32)", "DEPT_NAME_ALL varchar(128)",
                "END_TIME varchar(20)", "FIELD_1 varchar(200)", "FIELD_2 text", "FIELD_3 varchar(20)", "FIELD_4 varchar(10)");
        assertThat(columns(childTable)).containsExactly("ID varchar(24)", "FIELD_5_ID varchar(24)", "FIELD_6 varchar(200)",
                "FIELD_7 varchar(20)");

        // the workflow saved in the designer
        JSONObject workflow = workflowOf(formId);
        assertThat(workflow.getString("id")).isEqualTo(flowId);
        assertThat(workflow.getString("waitdoURL")).isEqualTo("/intellisense-form/" + formId + "/todo");
        // Node types are compared in the order they appear in the workflow body.
        assertThat(workflow.getJSONArray("nodes").stream().map(n -> ((JSONObject) n).getString("type")))
                .containsExactly("1", "3", "2");
        // the menu resources in the resource centre and the push of the application to the portal
        assertThat(remoteRows("SELECT RESOURCENAME FROM SYS_RESOURCE WHERE WORKID = '" + formId + "' ORDER BY RESOURCEORDER"))
                .contains("差旅报销", "草稿列表", "待办列表", "已办列表", "查询列表");
        // The push is polled because it arrives asynchronously; an empty list after the wait fails
        // this check.
        assertThat(pushedFormsOf(application.getString("id"))).contains(formId);

        // publish again with a new main field, a new child field, a layout field and a second child form
        jdbcTemplate.update("INSERT INTO " + table + " (ID, FIELD_1) VALUES ('row-1', 'kept')");
        // Inserting at index 4 moves the subform to index 5, which is why the new child field is
        // added through getJSONObject(5).
        items.add(4, JSON.parseObject("{\"id\":\"field_8\",\"fieldName\":\"field_8\",\"title\":\"地点\",\"type\":\"input\",\"layoutFormField\":false}"));
        // field_9 is a layout field, and the count of 17 columns below shows it gets no column.
        items.add(JSON.parseObject("{\"id\":\"field_9\",\"fieldName\":\"field_9\",\"title\":\"分隔\",\"type\":\"divider\",\"layoutFormField\":true}"));
        items.getJSONObject(5).getJSONArray("children")
                .add(JSON.parseObject("{\"id\":\"field_10\",\"fieldName\":\"field_10\",\"title\":\"备注\",\"type\":\"textarea\",\"owner\":\"field_5\"}"));
        // Appended after field_9 at index 6, the second subform lands at index 7, which is the
        // index read back from the answer below.
        items.add(JSON.parseObject("{\"id\":\"field_11\",\"fieldName\":\"field_11\",\"title\":\"行程\",\"type\":\"form\",\"isSubform\":true,"
                + "\"children\":[{\"id\":\"field_12\",\"fieldName\":\"field_12\",\"title\":\"城市\",\"type\":\"input\",\"owner\":\"field_11\"}]}"));
        form.put("title", "差旅报销单");
        // refused once by the resource centre, the new title is sent again by the next publish
        Forms.whileResourceCentreFails(mvc, () -> mvc.perform(post(P + "/formDesign/pub").contentType(MediaType.APPLICATION_JSON)
                .content(form.toJSONString())).andExpect(status().isBadRequest()));
        // The same changed design is sent again and must now succeed, so the title the resource
        // centre refused is published this time.
        JSONObject again = Forms.send(mvc, post(P + "/formDesign/pub"), form);

        // Republishing keeps the table and adds FIELD_8 as the 17th, last column; row-1 keeping
        // its FIELD_1 shows the table was altered rather than rebuilt.
        assertThat(again.getString("tableName")).isEqualTo(table);
        assertThat(columns(table)).hasSize(17).endsWith("FIELD_8 varchar(200)");
        assertThat(jdbcTemplate.queryForObject("SELECT FIELD_1 FROM " + table + " WHERE ID = 'row-1'", String.class)).isEqualTo("kept");
        // The new textarea child becomes a text column, the fifth column of the existing child
        // table.
        assertThat(columns(childTable)).hasSize(5).endsWith("FIELD_10 text");
        String secondChildTable = again.getJSONObject("formConfig").getJSONArray("items").getJSONObject(7).getString("tableName");
        assertThat(columns(secondChildTable)).containsExactly("ID varchar(24)", "FIELD_11_ID varchar(24)", "FIELD_12 varchar(200)");
        assertThat(again.getJSONArray("flowConfigs").getJSONObject(0).getString("id")).isEqualTo(flowId);
        // FLOW_DEF still holds exactly one row for the form, with the same id, so republishing
        // updates the workflow rather than adding a second one.
        assertThat(remoteRows("SELECT ID FROM FLOW_DEF WHERE FORM = '" + formId + "'")).containsExactly(flowId);
        assertThat(remoteRows("SELECT RESOURCENAME FROM SYS_RESOURCE WHERE WORKID = '" + formId + "' ORDER BY RESOURCEORDER"))
                .contains("差旅报销单");
    }

    @Test
    void publishMistakesAreAnsweredWithBadRequest() throws Exception {
        JSONObject design = Forms.design("未挂载", null);
        design.remove("navigationPosition");
        // The missing navigation position is answered 400 with updateState 0, which tells it apart
        // from the failed publish below with updateState 1.
        mvc.perform(post(P + "/formDesign/pub").contentType(MediaType.APPLICATION_JSON).content(design.toJSONString()))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.updateState").value(0))
                .andExpect(jsonPath("$.msg").value("挂载资源信息未找到，检查一下是否挂载资源"));

        // an already published form whose id is unknown: nothing to compare the new items with
        JSONObject unknown = Forms.design("未知表单", null).fluentPut("id", "ffffffffffffffffffffffff")
                .fluentPut("publishStatus", true).fluentPut("tableName", "form_unknown");
        // An id of all f's is taken to match no stored design.
        mvc.perform(post(P + "/formDesign/pub").contentType(MediaType.APPLICATION_JSON).content(unknown.toJSONString()))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.updateState").value(1))
                .andExpect(jsonPath("$.msg").value("表单发布失败了"));
        // Removes anything the failed publish may have left under that id; the result is not
        // checked.
        mvc.perform(delete(P + "/formDesign/ffffffffffffffffffffffff"));
    }

    /** Columns of a table in this database as "NAME type", in order. */
    private List<String> columns(String table) {
        // UPPER on both sides matches the table name in any case, and DATABASE() limits the search
        // to the connection's schema; COLUMN_TYPE includes the length, giving rows such as FIELD_1
        // varchar(200).
        return jdbcTemplate.queryForList("SELECT CONCAT(COLUMN_NAME, ' ', COLUMN_TYPE) FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = UPPER(?) ORDER BY ORDINAL_POSITION", String.class, table);
    }

    /** Values of the one column selected, from the remote stand-in's tables (answered as [{col=value}, …]). */
    private List<String> remoteRows(String sql) {
        // The SQL is sent as a query parameter and runs on the workflow server's database, not the
        // local one.
        String answer = HttpUtil.get("http://" + remote + "/workflow/processdata/getDataBySql", Map.of("sql", sql));
        // Strips the outer [{ and }], splits rows on "}, {" and keeps the text after each row's
        // first '='; for example [{resourcename=草稿列表}, {resourcename=待办列表}] gives 草稿列表 and 待办列表.
        return answer.equals("[]") ? List.of() : List.of(answer.substring(2, answer.length() - 2).split("\\}, \\{")).stream()
                .map(row -> row.substring(row.indexOf('=') + 1)).collect(Collectors.toList());
    }

    private JSONObject workflowOf(String formId) {
        // Parses the BODY of the first FLOW_DEF row for the form; get(0) throws if no workflow was
        // stored.
        return JSON.parseObject(remoteRows("SELECT BODY FROM FLOW_DEF WHERE FORM = '" + formId + "'").get(0));
    }

    /** Ids of the forms in the last push of the application to the portal receiver (the push is asynchronous). */
    private List<String> pushedFormsOf(String applicationId) throws InterruptedException {
        // Polls up to 50 times with 100 ms pauses, about five seconds in all, before giving up
        // with an empty list.
        for (int i = 0; i < 50; i++) {
            List<JSONObject> pushes = JSON.parseArray(HttpUtil.get(receiver)).toJavaList(JSONObject.class).stream()
                    .filter(push -> applicationId.equals(push.getString("id"))).collect(Collectors.toList());
            // A last push with no children is treated as not yet complete, so polling continues.
            if (!pushes.isEmpty() && !pushes.get(pushes.size() - 1).getJSONArray("children").isEmpty()) {
                return pushes.get(pushes.size() - 1).getJSONArray("children").stream()
                        .map(child -> ((JSONObject) child).getString("id")).collect(Collectors.toList());
            }
            Thread.sleep(100);
        }
        return List.of();
    }
}
