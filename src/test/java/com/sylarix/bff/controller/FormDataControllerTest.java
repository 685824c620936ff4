/*
 * Drives a published workflow form's records through the /formData endpoints with MockMvc, and
 * checks the results both in the HTTP responses and directly in the form and permission tables
 * through JdbcTemplate. Each test first calls publish, which stores the design id, flow id and the
 * main and child table names in instance fields. record, the getJson callers and childRows all
 * read those fields, so publish must run before any of them. record builds save bodies for the
 * users in USERS. permissions, ids and criteria turn responses and filters into short strings, so
 * each assertion can compare a whole list at once.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Records of a published workflow form through /formData, against MariaDB (form tables,
 * SINOFORM_DATA_PERM), the MongoDB stand-in and the remote stand-in (engine, UIAS).
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormDataControllerTest {

    /**
     * Maps each user id to its name, department id and department name, in that order. record
     * indexes the array as 0, 1 and 2, so an id missing here makes record fail on a null array.
     */
    private static final Map<String, String[]> USERS = Map.of(
            "u1001", new String[]{"张三", "D110", "办公室"}, "u1002", new String[]{"李四", "D120", "财务部"});

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * JUnit creates a new instance for each test method, so these fields start null in every test
     * until that test calls publish.
     */
    private String formId;
    private String flowId;
    /**
     * The physical names of the main table and of the child table that holds subform field_5's
     * rows, as the published design reports them.
     */
    private String table;
    private String childTable;

    @Test
    void draftsAreSavedListedUpdatedAndDeleted() throws Exception {
        publish("草稿表单");
        // The init view for a new draft shows field_4 read-only, as the start node's fieldsAuth
        // sets it. The buttons that only apply to a record already in flow come back hidden.
        JSONObject init = getJson("/_init?formDesignId=" + formId + "&userId=u1001&deptId=D110");
        assertThat(init.getJSONObject("formDesign").getJSONObject("flowConfig").getString("id")).isEqualTo(flowId);
        assertThat(permissions(init)).containsExactly("save", "submit", "field_1", "field_2", "field_3", "field_4 ro",
                "field_6", "field_7", "field_5", "end hidden", "regainFlow hidden", "sendBackRecord hidden", "cancelBack hidden",
                "takeback hidden");

        // child values as numbers, as a form sends them
        String a = Forms.send(mvc, post(P + "/formData"), record("u1001", null, "出差北京", 1200, "机票", 800, "住宿", 400)).getString("id");
        // A second draft by another user lets the list endpoints be checked for keeping each
        // owner's drafts apart.
        String b = Forms.send(mvc, post(P + "/formData"), record("u1002", null, "培训上海", 300, "培训费", 300)).getString("id");
        // CONCAT_WS joins the columns with '|', so one string checks the owner, the department
        // path taken from operationUser.deptNameAll, the draft status, the title, the amount and
        // the workflow id together.
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT_WS('|', USER_ID, DEPT_NAME_ALL, STATUS, FIELD_1, FIELD_3, WORKFLOWID) FROM "
                + table + " WHERE ID = ?", String.class, a)).containsExactly("u1001|示例集团/办公室|草稿|出差北京|1200|" + flowId);
        // childRows sorts by FIELD_7 descending, which is why 800 comes before 400 here.
        assertThat(childRows(a)).containsExactly("机票 800", "住宿 400");
        // Saving a draft grants exactly one data permission row, to its drafter as a user subject.
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT(SUBJECT_TYPE, ' ', SUBJECT_ID) FROM SINOFORM_DATA_PERM WHERE DATA_ID = ?",
                String.class, a)).containsExactly("user u1001");

        // Each user's draft list holds only that user's own draft.
        assertThat(ids(getJson("/draftList?formDesignId=" + formId + "&userId=u1001&deptId=D110"))).containsExactly(a);
        assertThat(ids(getJson("/draftList?formDesignId=" + formId + "&userId=u1002&deptId=D120"))).containsExactly(b);
        assertThat(ids(getJson("/list?formDesignId=" + formId + "&userId=u1002&deptId=D120"))).containsExactly(b);
        // Both conditions must match: the title contains the text, and a child row's field_6
        // equals the value. The returned record's field_5 then holds only the matching child row,
        // not both of the record's rows.
        JSONObject filtered = getJson("/draft-list-condition", "formDesignId", formId, "userId", "u1001", "deptId", "D110",
                "queryCriteriaItems", criteria("field_1", "contain", "北京", "field_5.field_6", "equal", "住宿"));
        assertThat(filtered.getJSONArray("content").getJSONObject(0).getJSONArray("field_5")).extracting(row -> ((JSONObject) row).getString("field_6"))
                .containsExactly("住宿");
        // The child value exists only in the other user's draft, so this query finds nothing for
        // u1001.
        assertThat(ids(getJson("/draft-list-condition", "formDesignId", formId, "userId", "u1001", "deptId", "D110",
                "queryCriteriaItems", criteria("field_5.field_6", "equal", "培训费")))).isEmpty();

        // keep 机票 (changed), drop 住宿, add 餐费
        String ticketRow = jdbcTemplate.queryForObject("SELECT ID FROM " + childTable + " WHERE FIELD_6 = '机票' AND FIELD_5_ID = ?", String.class, a);
        // The first child row carries the stored row's id in both formValues and searchValues.
        // searchValues is a separate copy, so each must be edited. With the id, the update changes
        // that row in place, inserts the row without an id, and removes the stored row that the
        // body leaves out.
        JSONObject update = record("u1001", a, "出差北京（改）", 1200, "机票", 900, "餐费", 150);
        update.getJSONObject("formValues").getJSONArray("field_5").getJSONObject(0).put("id", ticketRow);
        update.getJSONObject("searchValues").getJSONArray("field_5").getJSONObject(0).put("id", ticketRow);
        Forms.send(mvc, put(P + "/formData/" + a), update);
        assertThat(childRows(a)).containsExactly("机票 900", "餐费 150");
        // queryForObject expects exactly one matching row, and the id equal to the earlier one
        // shows the amount changed without creating a new row.
        assertThat(jdbcTemplate.queryForObject("SELECT ID FROM " + childTable + " WHERE FIELD_6 = '机票'", String.class)).isEqualTo(ticketRow);
        mvc.perform(get(P + "/formData/" + a).param("formDesignId", formId).param("userId", "u1001"))
                .andExpect(jsonPath("$.formValues.field_1").value("出差北京（改）"));

        // The delete answers 204 and removes both the main row and its child rows.
        mvc.perform(delete(P + "/formData/" + b).param("formDesignId", formId)).andExpect(status().isNoContent());
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE ID = ?", Integer.class, b)).isZero();
        assertThat(childRows(b)).isEmpty();

        // harmless mistakes
        mvc.perform(post(P + "/formData").contentType(MediaType.APPLICATION_JSON)
                        .content(record("u1001", null, "x", 1).fluentPut("formDesignId", "ffffffffffffffffffffffff").toJSONString()))
                .andExpect(status().isBadRequest()).andExpect(content().string("表单设计不存在"));
        // A design id that matches no form makes the detail lookup answer 400 with the error text
        // instead of data.
        mvc.perform(get(P + "/formData/detail/" + a).param("formDesignId", "ffffffffffffffffffffffff").param("userId", "u1001"))
                .andExpect(status().isBadRequest()).andExpect(content().string("找不到表单数据"));
    }

    @Test
    void viewsOfARecordInFlowShowThePermittedItemsAndButtons() throws Exception {
        publish("流转表单");
        String a = Forms.send(mvc, post(P + "/formData"), record("u1001", null, "出差北京", 1200, "机票", 800)).getString("id");
        // The send body routes the record through transition toApprove to node approve, with u1002
        // of D120 as receiver. The design, record and flow ids are added after parsing because
        // they differ on every run.
        JSONObject send = JSON.parseObject("{\"workitemid\":\"\",\"userid\":\"u1001\",\"username\":\"张三\",\"deptid\":\"D110\",\"title\":\"出差北京\","
                + "\"node\":[{\"id\":\"toApprove\",\"nextWfleveId\":\"approve\",\"nodes\":[{\"id\":\"approve\",\"nodes\":[{\"id\":\"u1002\",\"deptId\":\"D120\"}]}]}]}")
                .fluentPut("formDesignId", formId).fluentPut("recordid", a).fluentPut("workflowid", flowId);
        assertThat(Forms.send(mvc, post(P + "/workflow/toFlow"), send).getString("flag")).isEqualTo("1");
        // the todo and done items, as the send copied them from the engine
        String todo = jdbcTemplate.queryForObject("SELECT ID FROM SINOFORM_FLOW_WRITE WHERE RECORDID = ? AND USER_ID = 'u1002'", String.class, a);
        String done = jdbcTemplate.queryForObject("SELECT ID FROM SINOFORM_FLOW_READ WHERE RECORDID = ? AND USER_ID = 'u1001'", String.class, a);

        // the drafter's done view before the receiver opens it: all read-only, suspend and take back offered
        JSONObject doneView = getJson("/" + a + "?formDesignId=" + formId + "&workItemId=" + done + "&userId=u1001&deptId=D110");
        // Everything is read-only for the sender once the record has been sent, and only print,
        // cancelBack and takeback are offered.
        assertThat(permissions(doneView)).containsExactly("print", "cancelBack", "takeback", "field_1 ro", "field_2 ro", "field_3 ro",
                "field_4 ro", "field_6 ro", "field_7 ro", "field_5 ro", "regainFlow hidden", "sendBackRecord hidden");
        assertThat(doneView.getJSONObject("flowIdea").getString("idea")).isEqualTo("disabled");

        // At node approve, field_2 is hidden and field_1, field_3 and field_4 are read-only, as
        // publish set for the second node. The child fields stay editable.
        JSONObject todoView = getJson("/" + a + "?formDesignId=" + formId + "&workItemId=" + todo + "&userId=u1002&deptId=D120");
        assertThat(permissions(todoView)).containsExactly("submit", "back", "end", "field_1 ro", "field_2 hidden", "field_3 ro",
                "field_4 ro", "field_6", "field_7", "field_5", "regainFlow hidden", "sendBackRecord hidden", "cancelBack hidden",
                "takeback hidden");
        assertThat(todoView.getJSONObject("flowNode").getString("id")).isEqualTo("approve");
        assertThat(todoView.getJSONObject("flowIdea").getString("idea")).isEqualTo("optional");
        // passNodes lists only the start node, the one node the record has left.
        assertThat(todoView.getJSONArray("passNodes")).extracting(node -> ((JSONObject) node).getString("id")).containsExactly("start");
        // The operator is shown as user name and department name joined by '/', taken from the
        // saved user data.
        assertThat(todoView.getJSONArray("currentWriteInfo").getJSONObject(0).getString("operateUserName")).isEqualTo("李四/财务部");
        // once read by the receiver, the drafter can no longer take it back
        assertThat(permissions(getJson("/" + a + "?formDesignId=" + formId + "&workItemId=" + done + "&userId=u1001")))
                .contains("takeback hidden");

        // The detail view shows every field read-only and offers only print, whatever node the
        // record is at.
        JSONObject queryView = getJson("/detail/" + a + "?formDesignId=" + formId + "&userId=u1002");
        assertThat(permissions(queryView)).containsExactly("print", "field_1 ro", "field_2 ro", "field_3 ro", "field_4 ro", "field_6 ro",
                "field_7 ro", "field_5 ro", "regainFlow hidden", "sendBackRecord hidden", "cancelBack hidden", "takeback hidden");
        assertThat(ids(getJson("/list?formDesignId=" + formId + "&userId=u1002&deptId=D120"))).containsExactly(a);
        // u1000 of D100 is neither sender nor receiver, yet /list still returns the record.
        assertThat(ids(getJson("/list?formDesignId=" + formId + "&userId=u1000&deptId=D100"))).containsExactly(a);

        // the receiver saves with a temporary idea: it comes back on the todo view, not among the ideas
        JSONObject update = record("u1002", a, "出差北京", 1200, "机票", 800).fluentPut("workItemId", todo)
                .fluentPut("flowIdea", new JSONObject().fluentPut("content", "同意"));
        // The status must be set to the in-flow value in both maps. The last request of this test,
        // which keeps the draft status, is refused.
        update.getJSONObject("formValues").put("status", "流转中");
        update.getJSONObject("searchValues").put("status", "流转中");
        // The saved idea comes back tied to node approve, the receiver's current node.
        assertThat(Forms.send(mvc, put(P + "/formData/" + a), update).getJSONObject("flowIdea").getString("wfleveId")).isEqualTo("approve");
        assertThat(getJson("/" + a + "?formDesignId=" + formId + "&workItemId=" + todo + "&userId=u1002")
                .getJSONObject("flowIdea").getString("content")).isEqualTo("同意");
        // A temporary idea is not listed among the record's ideas.
        mvc.perform(get(P + "/formData/ideas").param("id", a)).andExpect(content().json("[]"));

        // saving it as a draft again is refused
        mvc.perform(put(P + "/formData/" + a).contentType(MediaType.APPLICATION_JSON)
                        .content(record("u1001", a, "出差北京", 1200).toJSONString()))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.msg").value("流程已提交，请刷新草稿列表，重新尝试"));
    }

    /** Publishes the Forms design with field permissions on the start and approve nodes. */
    private void publish(String title) throws Exception {
        // Node 0 gets field_4 read-only. Node 1 gets field_1, field_3 and field_4 read-only, and
        // then its field_2 entry is replaced by one that is hidden but not read-only.
        JSONObject design = Forms.design(title, null);
        JSONArray nodes = design.getJSONArray("flowConfigs").getJSONObject(0).getJSONArray("nodes");
        nodes.getJSONObject(0).put("fieldsAuth", fieldsAuth("field_4"));
        nodes.getJSONObject(1).put("fieldsAuth", fieldsAuth("field_1", "field_3", "field_4")
                .fluentPut("field_2", JSON.parseObject("{\"readOnly\":false,\"hidden\":true}")));
        JSONObject form = Forms.publish(mvc, design);
        formId = form.getString("id");
        flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        table = form.getString("tableName");
        // Item 4 of the published items is the subform whose rows childRows reads through
        // FIELD_5_ID. If items are added or reordered in Forms.design, this index points
        // elsewhere.
        childTable = form.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName");
    }

    /**
     * Builds entries for field_1 to field_5 only, each with hidden false and readOnly true just
     * for the names passed. For example, fieldsAuth("field_4") makes field_4 alone read-only.
     * field_6 and field_7 get no entry.
     */
    private static JSONObject fieldsAuth(String... readOnly) {
        JSONObject auth = new JSONObject();
        for (String field : List.of("field_1", "field_2", "field_3", "field_4", "field_5")) {
            auth.put(field, new JSONObject().fluentPut("readOnly", List.of(readOnly).contains(field)).fluentPut("hidden", false));
        }
        return auth;
    }

    /** A save body of userId's draft with child rows given as name, amount pairs. */
    private JSONObject record(String userId, String id, String title, int amount, Object... rows) {
        // Fails with a NullPointerException for a user id that is not in USERS.
        String[] user = USERS.get(userId);
        // The ordered JSONObject keeps the keys in the order they are put, so the request body
        // lists them predictably.
        JSONObject values = new JSONObject(true).fluentPut("field_1", title).fluentPut("field_2", "说明").fluentPut("field_3", amount)
                .fluentPut("field_4", "2026-12-01").fluentPut("workflowid", flowId).fluentPut("status", "草稿")
                .fluentPut("userId", userId).fluentPut("userName", user[0]).fluentPut("deptId", user[1]).fluentPut("deptName", user[2]);
        JSONArray children = new JSONArray();
        // Rows are read in pairs, so ("机票", 800, "住宿", 400) gives two child rows. An odd count
        // throws ArrayIndexOutOfBoundsException on rows[i + 1].
        for (int i = 0; i < rows.length; i += 2) {
            children.add(new JSONObject().fluentPut("field_6", rows[i]).fluentPut("field_7", rows[i + 1]));
        }
        values.put("field_5", children);
        JSONObject operationUser = new JSONObject().fluentPut("userId", userId).fluentPut("userName", user[0])
                .fluentPut("deptId", user[1]).fluentPut("deptName", user[2]).fluentPut("deptNameAll", "示例集团/" + user[2]);
        // searchValues is a deep copy made by round-tripping formValues through JSON text, so a
        // later change to one map does not reach the other.
        return new JSONObject().fluentPut("id", id).fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", operationUser);
    }

    /** GET /formData + path with the query given as name, value pairs; expects 200. */
    private JSONObject getJson(String path, String... query) throws Exception {
        // Query arguments come in name, value pairs, so getJson("/x", "a", "1") requests
        // /formData/x?a=1. A trailing unpaired name throws.
        MockHttpServletRequestBuilder request = get(P + "/formData" + path);
        for (int i = 0; i < query.length; i += 2) {
            request.param(query[i], query[i + 1]);
        }
        // The body is decoded as UTF-8 explicitly because the responses carry Chinese text.
        return JSON.parseObject(mvc.perform(request).andExpect(status().isOk()).andReturn()
                .getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** The permission items as "name", "name ro" or "name hidden". */
    private static List<String> permissions(JSONObject formData) {
        // A missing readOnly or hidden flag counts as false, and an item with both flags set reads
        // "name ro hidden".
        return formData.getJSONObject("permission").getJSONArray("items").toJavaList(JSONObject.class).stream()
                .map(item -> item.getString("name") + (Boolean.TRUE.equals(item.getBoolean("readOnly")) ? " ro" : "")
                        + (Boolean.TRUE.equals(item.getBoolean("hidden")) ? " hidden" : ""))
                .collect(Collectors.toList());
    }

    private static List<String> ids(JSONObject page) {
        // Returns the ids of one page's content in response order, which containsExactly then
        // checks.
        return page.getJSONArray("content").toJavaList(JSONObject.class).stream().map(row -> row.getString("id")).collect(Collectors.toList());
    }

    /**
     * Arguments come as id, operator, value triples, so ("field_1", "contain", "北京") becomes one
     * criterion. The array is sent as JSON text in a single query parameter.
     */
    private static String criteria(String... triples) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < triples.length; i += 3) {
            items.add(new JSONObject().fluentPut("id", triples[i]).fluentPut("operator", triples[i + 1]).fluentPut("value", triples[i + 2]));
        }
        return items.toJSONString();
    }

    private List<String> childRows(String recordId) {
        // The ordering is by FIELD_7 descending. The column is text, so characters are compared:
        // 900 before 150 holds because '9' sorts after '1'.
        return jdbcTemplate.queryForList("SELECT CONCAT(FIELD_6, ' ', FIELD_7) FROM " + childTable + " WHERE FIELD_5_ID = ? ORDER BY FIELD_7 DESC",
                String.class, recordId);
    }
}
