/*
 * Runs the mongo profile end to end through MockMvc. A workflow form is published, its records are
 * saved, listed with filters, updated, sent on and deleted. The test checks the MongoDB collection
 * formData and the SINOFORM_DATA_PERM rows in MariaDB directly. A second test covers a form
 * without workflow, whose list scope comes from the roles passed. The record helper builds the
 * save bodies, ids reads the record ids from a list page, and document reads the stored record
 * back.
 */
package com.sylarix.mongdb;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.BffApplication;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * database.type mongo (profile mongo): records of a workflow form and of a form without workflow
 * go to the MongoDB collection formData, their data permissions to MariaDB.
 */
@SpringBootTest(classes = BffApplication.class)
@ActiveProfiles("mongo")
@AutoConfigureMockMvc
class MongodbDataProcessTest {

    /**
     * Maps each user to the department that ids() sends as deptId, matching the department each
     * user's records are saved under.
     */
    private static final Map<String, String> DEPTS = Map.of("u1000", "D100", "u1001", "D110", "u1002", "D120", "u1004", "D210");

    @Autowired
    private MockMvc mvc;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void workflowFormRecordsAreStoredListedUpdatedAndDeletedInMongo() throws Exception {
        // Forms.publish returns the published design; under this profile it has no tableName
        // because records go to a collection instead of a table.
        JSONObject form = Forms.publish(mvc, Forms.design("蒙戈报销", null));
        String formId = form.getString("id");
        // The first flow config's id is what each record carries as workflowid and what toFlow is
        // sent with.
        String flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        assertThat(form.getBoolean("publishStatus")).isTrue();
        assertThat(form.getString("tableName")).isNull();

        // a and b belong to u1001 and c to u1002; record() gives a two child rows and the others
        // one.
        String a = Forms.send(mvc, post(P + "/formData"), record(formId, flowId, "u1001", "D110", null, "出差北京", "机票", "住宿")).getString("id");
        String b = Forms.send(mvc, post(P + "/formData"), record(formId, flowId, "u1001", "D110", null, "出差广州", "火车票")).getString("id");
        String c = Forms.send(mvc, post(P + "/formData"), record(formId, flowId, "u1002", "D120", null, "培训上海", "培训费")).getString("id");
        // The stored document holds formDesignId next to data, and data repeats the record id
        // along with the form values.
        Document stored = document(a);
        assertThat(stored.getString("formDesignId")).isEqualTo(formId);
        assertThat(stored.get("data", Document.class)).containsEntry("id", a).containsEntry("field_1", "出差北京").containsEntry("userId", "u1001");
        // Child rows are kept as an embedded list of documents in the order they were sent.
        assertThat(stored.get("data", Document.class).getList("field_5", Document.class)).extracting(row -> row.getString("field_6"))
                .containsExactly("机票", "住宿");
        // Saving wrote one permission row for c, with the owner u1002 as a subject of type user.
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT(SUBJECT_TYPE, ' ', SUBJECT_ID) FROM SINOFORM_DATA_PERM WHERE DATA_ID = ?",
                String.class, c)).containsExactly("user u1002");

        // own records only, filtered on a main field, a child field or the day
        assertThat(ids(get(P + "/formData/list"), formId, "u1001")).containsExactlyInAnyOrder(a, b);
        // contain matches part of a text, so 北京 picks only a.
        assertThat(ids(get(P + "/formData/list"), formId, "u1001", "field_1", "contain", "北京")).containsExactly(a);
        // A dotted id reaches into the child rows: c matches because one of its field_5 rows has
        // field_6 equal to 培训费.
        assertThat(ids(get(P + "/formData/list"), formId, "u1002", "field_5.field_6", "equal", "培训费")).containsExactly(c);
        // Every record was created during the test, so none has a createTime on or before
        // 2000-01-01.
        assertThat(ids(get(P + "/formData/list"), formId, "u1001", "createTime", "lte", "2000-01-01")).isEmpty();
        // The draft list is scoped to the user as well, so u1002 sees only c.
        assertThat(ids(get(P + "/formData/draftList"), formId, "u1002")).containsExactly(c);
        assertThat(ids(get(P + "/formData/draft-list-condition"), formId, "u1001", "field_1", "contain", "广州")).containsExactly(b);

        // The update sends a single child row; the detail below expects field_5 to shrink to it,
        // so child rows are replaced rather than merged.
        Forms.send(mvc, put(P + "/formData/" + a), record(formId, flowId, "u1001", "D110", a, "出差北京（改）", "机票"));
        assertThat(document(a).get("data", Document.class)).containsEntry("field_1", "出差北京（改）");
        // GET /formData/{id} with the user answers the record under formValues.
        assertThat(Forms.send(mvc, get(P + "/formData/" + a).param("formDesignId", formId).param("userId", "u1001"), null)
                .getJSONObject("formValues").getJSONArray("field_5")).hasSize(1);

        // sent on to u1001 in both his departments, the record shows twice in his to-do list of the form
        Forms.send(mvc, post(P + "/workflow/toFlow"), JSON.parseObject("{'recordid':'" + a + "','workflowid':'" + flowId + "','workitemid':'',"
                + "'userid':'u1001','username':'张三','deptid':'D110','title':'出差','node':[{'id':'toApprove','nextWfleveId':'approve',"
                + "'nodes':[{'id':'approve','nodes':[{'id':'u1001','deptId':'D110'},{'id':'u1001','deptId':'D120'}]}]}]}").fluentPut("formDesignId", formId));
        // Each to-do item carries the record's current data under formValue.data, so the title
        // read here is the updated one.
        assertThat(Forms.send(mvc, get(P + "/workflow/todoList?page=0&size=10&userId=u1001&formDesignId=" + formId), null).getJSONArray("content"))
                .extracting(item -> ((JSONObject) item).getString("deptid") + " " + ((JSONObject) item).getJSONObject("formValue")
                        .getJSONObject("data").getString("field_1")).containsExactlyInAnyOrder("D110 出差北京（改）", "D120 出差北京（改）");

        // Deleting a record of a workflow form answers 204, unlike the 200 for the form without
        // workflow below.
        mvc.perform(delete(P + "/formData/" + b).param("formDesignId", formId)).andExpect(status().isNoContent());
        assertThat(mongoTemplate.findById(b, Document.class, "formData")).isNull();
        // A well-formed id with no document behind it yields 400 with the body 找不到业务数据 (business
        // data not found).
        mvc.perform(get(P + "/formData/detail/ffffffffffffffffffffffff").param("formDesignId", formId).param("userId", "u1001"))
                .andExpect(status().isBadRequest()).andExpect(content().string("找不到业务数据"));
    }

    @Test
    void recordsOfAFormWithoutWorkflowAreListedByTheFormsRoles() throws Exception {
        // Records of a form without workflow use their own endpoint tree under
        // formNotWorkflowData.
        String d = P + "/formNotWorkflowData";
        // The design is created through /formDesign and the returned body is posted to /pub; the
        // form id is taken from the publish answer.
        String formId = Forms.send(mvc, post(d + "/pub"), Forms.send(mvc, post(P + "/formDesign"), Forms.noFlowDesign("蒙戈台账", null))).getString("id");
        // A null flowId leaves workflowid null; a is u1002's record and b is u1000's.
        String a = Forms.send(mvc, post(d), record(formId, null, "u1002", "D120", null, "笔记本", "纸")).getString("id");
        String b = Forms.send(mvc, post(d), record(formId, null, "u1000", "D100", null, "显示器", "笔")).getString("id");
        assertThat(document(a).get("data", Document.class)).containsEntry("id", a).containsEntry("field_1", "笔记本");

        // R03 manages all, R01 only its own
        assertThat(ids(get(d + "/list").param("roleIds", "[\"R03\"]"), formId, "u1004")).containsExactlyInAnyOrder(a, b);
        // The role scope still combines with a criterion: only b's title contains 显示.
        assertThat(ids(get(d + "/list").param("roleIds", "[\"R03\"]"), formId, "u1004", "field_1", "contain", "显示")).containsExactly(b);
        // Under R01, u1000 sees only b, his own record.
        assertThat(ids(get(d + "/list").param("roleIds", "[\"R01\"]"), formId, "u1000")).containsExactly(b);

        Forms.send(mvc, put(d + "/" + a), record(formId, null, "u1002", "D120", a, "笔记本电脑", "纸"));
        // The detail of this tree takes no userId, only the form id.
        assertThat(Forms.send(mvc, get(d + "/detail/" + a).param("formDesignId", formId), null).getJSONObject("formValues")
                .getString("field_1")).isEqualTo("笔记本电脑");
        // Here a deletion answers 200 OK.
        mvc.perform(delete(d + "/" + a).param("formDesignId", formId)).andExpect(status().isOk());
        assertThat(mongoTemplate.findById(a, Document.class, "formData")).isNull();
    }

    /** A save body of userId in deptId with one child row per name; the number as a form sends it. */
    private static JSONObject record(String formId, String flowId, String userId, String deptId, String id, String title, String... rows) {
        // field_3 is sent as the number 100, not as text; every record gets status 草稿 and a null
        // workflowid when flowId is null.
        JSONObject values = new JSONObject().fluentPut("field_1", title).fluentPut("field_3", 100).fluentPut("status", "草稿")
                .fluentPut("workflowid", flowId)
                .fluentPut("userId", userId).fluentPut("deptId", deptId)
                .fluentPut("field_5", List.of(rows).stream().map(row -> new JSONObject().fluentPut("field_6", row)).collect(Collectors.toList()));
        // The operating user repeats the user and department of the values and adds a full
        // department name.
        JSONObject user = new JSONObject().fluentPut("userId", userId).fluentPut("deptId", deptId).fluentPut("deptNameAll", "示例集团");
        // searchValues is a separate copy made by serialising and parsing values, so the two share
        // no nested objects; an id of null asks for a new record.
        return new JSONObject().fluentPut("id", id).fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", user);
    }

    /** Ids of the page that request answers for userId, with an optional criterion (id, operator, value). */
    private List<String> ids(MockHttpServletRequestBuilder request, String formId, String userId, String... criterion) throws Exception {
        // Every request is scoped by form, user and the user's department from DEPTS.
        request.param("formDesignId", formId).param("userId", userId).param("deptId", DEPTS.get(userId));
        // Only the first three criterion strings are read, as id, operator and value.
        if (criterion.length > 0) {
            // queryCriteriaItems is sent as JSON array text holding one item.
            request.param("queryCriteriaItems", JSON.toJSONString(List.of(new JSONObject().fluentPut("id", criterion[0])
                    .fluentPut("operator", criterion[1]).fluentPut("value", criterion[2]))));
        }
        // The body is decoded as UTF-8 so Chinese values survive; any status other than 200 fails
        // the test here.
        String page = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Ids are returned in the order of the page's content array.
        return JSON.parseObject(page).getJSONArray("content").stream().map(row -> ((JSONObject) row).getString("id")).collect(Collectors.toList());
    }

    private Document document(String id) {
        // This returns null when no document has that id, which the delete checks rely on.
        return mongoTemplate.findById(id, Document.class, "formData");
    }
}
