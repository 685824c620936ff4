/*
 * Publishes forms that have no workflow over MockMvc, then stores, lists, reads, updates and
 * deletes their records. Each effect is checked in the local tables through JdbcTemplate, in the
 * workflow server's tables through its getDataBySql endpoint, and in the portal receiver's pushes.
 * Records are built by record and written by save, while titles and page reduce a list answer to
 * the field_1 values of its content rows. Each test publishes its own form in a new application,
 * so records and grants from other tests do not enter the counts. The list expectations depend on
 * the user, dept and role ids named in the form's permission settings.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Forms without a workflow through the REST endpoints: publishing (tables, menu resource, portal
 * push) and records under the form's manage and view rules, for the stand-in's users and roles.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormNotWorkflowDataControllerTest {

    /**
     * Base path of the no-workflow record endpoints; publishing goes through its /pub.
     */
    private static final String D = P + "/formNotWorkflowData";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Value("${sinoform.workflowServerUri}")
    private String remote;
    @Value("${url.resourcePublishUrl}")
    private String receiver;

    @Test
    void publishCreatesTablesResourceAndPushThenAltersThem() throws Exception {
        JSONObject application = Forms.application(mvc, "无流程应用" + System.nanoTime());
        // publish first saves the design, so it gets an id, and then publishes what the save
        // answered.
        JSONObject form = publish(Forms.noFlowDesign("设备台账", application));
        String formId = form.getString("id");
        String table = form.getString("tableName");
        JSONArray items = form.getJSONObject("formConfig").getJSONArray("items");
        String resourceId = form.getJSONObject("navigationPosition").getString("resourceId");
        assertThat(form.getBoolean("publishStatus")).isTrue();
        // Selecting named columns from the still-empty tables checks that ROLEID, FIELD_4 and the
        // child columns exist; an unknown column makes queryForList throw.
        assertThat(jdbcTemplate.queryForList("SELECT ROLEID, FIELD_4 FROM " + table)).isEmpty();
        assertThat(jdbcTemplate.queryForList("SELECT FIELD_5_ID, FIELD_7 FROM " + items.getJSONObject(4).getString("tableName"))).isEmpty();

        // one menu resource with the no-flow list, granted to everyone the form's permission names
        assertThat(remote("SELECT RESOURCECONTENT, EXT FROM SYS_RESOURCE WHERE WORKID = '" + formId + "'"))
                .isEqualTo("[{resourcecontent=/intellisense-form/form-app/" + formId + "/no-flow-list, ext=noFlow}]");
        // Ordering by KIND then AUTHVALUE makes the exact string stable: three role grants with no
        // dept, then the user grant for u1001 scoped to D120.
        assertThat(remote("SELECT KIND, AUTHVALUE, DEPTID FROM SYS_RESOURCE_AUTH WHERE RESOURCEID = '" + resourceId
                + "' ORDER BY KIND, AUTHVALUE")).isEqualTo("[{kind=role, authvalue=R01, deptid=null}, "
                + "{kind=role, authvalue=R02, deptid=null}, {kind=role, authvalue=R03, deptid=null}, {kind=user, authvalue=u1001, deptid=D120}]");
        // reduce keeps the last push for this application, which is the newest one in the
        // receiver's list.
        JSONObject pushed = JSON.parseArray(HttpUtil.get(receiver)).toJavaList(JSONObject.class).stream()
                .filter(push -> application.getString("id").equals(push.getString("id"))).reduce((first, last) -> last).get();
        // The form is pushed with type noflow and a URL built from the application id and the form
        // id.
        assertThat(pushed.getJSONArray("children").getJSONObject(0)).containsEntry("id", formId).containsEntry("type", "noflow")
                .containsEntry("url", "/intellisense-form/app/" + application.getString("id") + "/home/form/" + formId + "/no-flow-list");

        // again with a new main field, a new child field and another dept manager
        items.add(4, JSON.parseObject("{\"id\":\"field_8\",\"fieldName\":\"field_8\",\"title\":\"地点\",\"type\":\"input\"}"));
        // The insert at index 4 moved the subform to index 5.
        items.getJSONObject(5).getJSONArray("children")
                .add(JSON.parseObject("{\"id\":\"field_10\",\"fieldName\":\"field_10\",\"title\":\"备注\",\"type\":\"textarea\",\"owner\":\"field_5\"}"));
        // Changing the first dept-manager user must replace the single user grant, which reads
        // u1003 after the republish.
        form.getJSONObject("permission").getJSONArray("deptManagerViewers").getJSONObject(0).getJSONArray("users").getJSONObject(0).put("id", "u1003");
        // refused once by the resource centre, the change is sent again by the next publish
        Forms.whileResourceCentreFails(mvc, () -> mvc.perform(post(D + "/pub").contentType(MediaType.APPLICATION_JSON)
                .content(form.toJSONString())).andExpect(status().isBadRequest()));
        // The changed form is sent again and now succeeds, so the change refused by the resource
        // centre is published this time.
        JSONObject again = Forms.send(mvc, post(D + "/pub"), form);
        assertThat(again.getString("tableName")).isEqualTo(table);
        // Selecting the new columns from the unchanged table proves the republish added FIELD_8
        // and FIELD_10.
        assertThat(jdbcTemplate.queryForList("SELECT FIELD_8 FROM " + table)).isEmpty();
        assertThat(jdbcTemplate.queryForList("SELECT FIELD_10 FROM " + items.getJSONObject(5).getString("tableName"))).isEmpty();
        // Exactly one user grant remains, so the grant for u1001 was replaced rather than kept
        // beside the new one.
        assertThat(remote("SELECT AUTHVALUE FROM SYS_RESOURCE_AUTH WHERE RESOURCEID = '" + resourceId + "' AND KIND = 'user'"))
                .isEqualTo("[{authvalue=u1003}]");
    }

    @Test
    void recordsAreSavedListedByRoleUpdatedAndDeleted() throws Exception {
        JSONObject form = publish(Forms.noFlowDesign("物品领用", Forms.application(mvc, "领用应用" + System.nanoTime())));
        String formId = form.getString("id");
        String table = form.getString("tableName");
        String childTable = form.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName");
        // _init for u1002 returns the design together with the permission items, only save and
        // print here.
        JSONObject init = json(get(D + "/_init").param("formDesignId", formId).param("userId", "u1002"));
        assertThat(init.getJSONObject("formDesign").getString("id")).isEqualTo(formId);
        assertThat(init.getJSONObject("permission").getJSONArray("items").stream().map(item -> ((JSONObject) item).getString("name")))
                .containsExactly("save", "print");

        // 李四 (drafter and approver in D120) adds three records, 管理员 (drafter only) one draft
        List<String> ids = List.of("笔记本", "显示器", "键盘").stream()
                .map(title -> save(record(formId, "u1002", "李四", "D120", "财务部", "已提交", title))).collect(Collectors.toList());
        // The only record whose status is 草稿; draftList later shows just this one.
        save(record(formId, "u1000", "管理员", "D100", "示例集团", "草稿", "草稿一"));
        // The user, dept and status given in formValues are stored in the main table's system
        // columns.
        assertThat(jdbcTemplate.queryForMap("SELECT USER_ID, DEPT_ID, STATUS, FIELD_1 FROM " + table + " WHERE ID = ?", ids.get(0)))
                .containsValues("u1002", "D120", "已提交", "笔记本");
        // The two child rows are linked to the main record through FIELD_5_ID, which holds the
        // record's id.
        assertThat(jdbcTemplate.queryForList("SELECT FIELD_6 FROM " + childTable + " WHERE FIELD_5_ID = ?", String.class, ids.get(0)))
                .containsExactlyInAnyOrder("纸", "笔");
        // Each record gets data-permission rows for its owner and for the owner's dept.
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT(SUBJECT_TYPE, ':', SUBJECT_ID) FROM SINOFORM_DATA_PERM WHERE DATA_ID = ?",
                String.class, ids.get(0))).contains("user:u1002", "dept:D120");

        // view (R02) and manage all (R03) list everything, manage dept (u1001 for D120) lists D120, the rest their own
        assertThat(titles(formId, "u1002", "D120", "R01", "R02")).containsExactlyInAnyOrder("笔记本", "显示器", "键盘", "草稿一");
        // u1004 sees everything through R03, even though his dept D210 owns no records.
        assertThat(titles(formId, "u1004", "D210", "R03")).containsExactlyInAnyOrder("笔记本", "显示器", "键盘", "草稿一");
        // u1001 manages D120, so he sees the three D120 records but not the D100 draft, although
        // he works in D110.
        assertThat(titles(formId, "u1001", "D110", "R01")).containsExactlyInAnyOrder("笔记本", "显示器", "键盘");
        // With no wider right, u1000 sees only his own draft.
        assertThat(titles(formId, "u1000", "D100", "R01")).containsExactly("草稿一");
        assertThat(titles(formId, "u1003", "D121", "R01")).isEmpty();
        // so does a dashboard with permission "self": 管理员 counts his one record
        assertThat(Forms.send(mvc, post(P + "/dashboard/combinedGroup"), JSON.parseObject("{'formId':'" + formId + "','type':'metric_chart',"
                + "'xFields':[],'metrics':[{'id':'field_1','fieldName':'field_1','summary':'count'}],'permission':'self','userId':'u1000',"
                + "'deptId':'D100','roleIds':['R01']}")).getDouble("total")).isEqualTo(1.0);
        // roleIds is sent as JSON array text; for u1001 only submit, manageSelf and manageDept
        // come out true.
        assertThat(json(get(D + "/formPermission").param("formDesignId", formId).param("userId", "u1001").param("deptId", "D110")
                .param("roleIds", "[\"R01\"]"))).isEqualTo(JSON.parseObject(
                "{\"submit\":true,\"manageSelf\":true,\"manageAll\":false,\"manageDept\":true,\"view\":false}"));

        // the owner may save the record, another drafter only read it; detail is read-only
        JSONObject own = json(get(D + "/" + ids.get(0)).param("formDesignId", formId).param("userId", "u1002").param("deptId", "D120").param("roleIds", "R01"));
        // Here roleIds is a bare id, while the list and formPermission endpoints take JSON array
        // text.
        JSONObject other = json(get(D + "/" + ids.get(0)).param("formDesignId", formId).param("userId", "u1000").param("deptId", "D100").param("roleIds", "R01"));
        assertThat(own.getJSONObject("permission").getBoolean("readOnly")).isFalse();
        assertThat(other.getJSONObject("permission").getBoolean("readOnly")).isTrue();
        // For a reader who is not the owner, the first permission item is hidden as well as the
        // form being read-only.
        assertThat(other.getJSONObject("permission").getJSONArray("items").getJSONObject(0).getBoolean("hidden")).isTrue();
        // detail takes no user, and every one of its seven permission items is read-only.
        JSONObject detail = json(get(D + "/detail/" + ids.get(0)).param("formDesignId", formId));
        assertThat(detail.getJSONObject("formValues").getString("field_1")).isEqualTo("笔记本");
        assertThat(detail.getJSONObject("permission").getJSONArray("items")).hasSize(7)
                .allMatch(item -> ((JSONObject) item).getBoolean("readOnly"));

        // update: a new title and only the first child row, changed
        JSONObject values = own.getJSONObject("formValues").fluentPut("field_1", "笔记本电脑");
        // field_5 is replaced by a one-row list holding the first child row changed, so the update
        // must drop the second row.
        values.put("field_5", List.of(values.getJSONArray("field_5").getJSONObject(0).fluentPut("field_7", "99")));
        // record's null title is overwritten because formValues is replaced; searchValues is a
        // separate copy made by a JSON round-trip.
        JSONObject update = record(formId, "u1002", "李四", "D120", "财务部", "已提交", null).fluentPut("id", ids.get(0))
                .fluentPut("formValues", values).fluentPut("searchValues", JSON.parseObject(values.toJSONString()));
        Forms.send(mvc, put(D + "/" + ids.get(0)), update);
        assertThat(jdbcTemplate.queryForObject("SELECT FIELD_1 FROM " + table + " WHERE ID = ?", String.class, ids.get(0))).isEqualTo("笔记本电脑");
        // containsExactly of 纸99 shows the child rows were replaced: the first row was changed and
        // the row 笔 was removed.
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT(FIELD_6, FIELD_7) FROM " + childTable + " WHERE FIELD_5_ID = ?",
                String.class, ids.get(0))).containsExactly("纸99");

        // draftList returns the same paged shape as list, so page reads its field_1 values.
        assertThat(page(get(D + "/draftList").param("formDesignId", formId).param("userId", "u1000").param("deptId", "D100")))
                .containsExactly("草稿一");
        // Delete answers 200 with the deleted record's id as the body.
        mvc.perform(delete(D + "/" + ids.get(1)).param("formDesignId", formId)).andExpect(status().isOk())
                .andExpect(content().string(ids.get(1)));
        assertThat(jdbcTemplate.queryForList("SELECT ID FROM " + table + " WHERE ID = ?", ids.get(1))).isEmpty();
        // The record's child rows are deleted along with it.
        assertThat(jdbcTemplate.queryForList("SELECT ID FROM " + childTable + " WHERE FIELD_5_ID = ?", ids.get(1))).isEmpty();
        // Seen through R03, the list shows the renamed record and no longer shows the deleted one.
        assertThat(titles(formId, "u1004", "D210", "R03")).containsExactlyInAnyOrder("笔记本电脑", "键盘", "草稿一");

        // an unknown form is a bad request
        mvc.perform(get(D + "/list").param("formDesignId", "ffffffffffffffffffffffff").param("userId", "u1002").param("roleIds", "[]"))
                .andExpect(status().isBadRequest()).andExpect(content().string("表单未找到"));
    }

    private JSONObject publish(JSONObject design) throws Exception {
        return Forms.send(mvc, post(D + "/pub"), Forms.send(mvc, post(P + "/formDesign"), design));
    }

    /** A record of user in dept: title, an amount and two child rows (纸 1, 笔 2). */
    private static JSONObject record(String formId, String userId, String userName, String deptId, String deptName, String status, String title) {
        // Each record carries a title, field_3 set to 3 and two child rows, along with the owner
        // and status fields that end up in the system columns.
        JSONObject values = new JSONObject().fluentPut("field_1", title).fluentPut("field_3", "3")
                .fluentPut("field_5", JSON.parseArray("[{\"field_6\":\"纸\",\"field_7\":\"1\"},{\"field_6\":\"笔\",\"field_7\":\"2\"}]"))
                .fluentPut("userId", userId).fluentPut("userName", userName).fluentPut("deptId", deptId)
                .fluentPut("deptName", deptName).fluentPut("status", status);
        // operationUser repeats the owner and adds deptNameAll, built as 示例集团/ followed by the
        // dept name.
        JSONObject user = new JSONObject().fluentPut("userId", userId).fluentPut("userName", userName).fluentPut("deptId", deptId)
                .fluentPut("deptName", deptName).fluentPut("deptNameAll", "示例集团/" + deptName);
        return new JSONObject().fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", user);
    }

    /**
     * Checked exceptions are wrapped so that save can be called inside the stream lambda that adds
     * records.
     */
    private String save(JSONObject record) {
        try {
            return Forms.send(mvc, post(D), record).getString("id");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Titles of the records that list shows to user, working in dept with roles. */
    private List<String> titles(String formId, String userId, String deptId, String... roles) throws Exception {
        // roles is sent as JSON array text, for example ["R01","R02"].
        return page(get(D + "/list").param("formDesignId", formId).param("userId", userId).param("deptId", deptId)
                .param("roleIds", JSON.toJSONString(roles)));
    }

    /**
     * Rows without field_1 give null.
     */
    private List<String> page(MockHttpServletRequestBuilder request) throws Exception {
        return json(request).getJSONArray("content").stream().map(row -> ((JSONObject) row).getString("field_1"))
                .collect(Collectors.toList());
    }

    private JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the test; the body is read as UTF-8 so the Chinese
        // values compare correctly.
        return JSON.parseObject(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    /** Rows of the remote stand-in's tables, as it answers them ([{col=value, …}, …]). */
    private String remote(String sql) {
        // The raw answer is returned unparsed, and the tests compare it as a whole string.
        return HttpUtil.get("http://" + remote + "/workflow/processdata/getDataBySql", Map.of("sql", sql));
    }
}
