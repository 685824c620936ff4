/*
 * Runs the oracle profile against H2 in Oracle mode in memory. DB_CLOSE_DELAY=-1 keeps the
 * database alive for the whole JVM, so it outlives the context's connections. The test first
 * checks the version task log written at startup, then publishes a form and inspects its main and
 * child tables through INFORMATION_SCHEMA and plain SQL. Records are saved, paged, filtered,
 * updated row by row and deleted through MockMvc. The save, record, ids and criteria helpers build
 * the requests.
 */
package com.sylarix.oracle;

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
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * database.type oracle (profile oracle) on H2 in Oracle mode, here in memory: the version tasks,
 * a form's tables from OracleTableProcess and its records, paged by ROWNUM.
 */
@SpringBootTest(classes = BffApplication.class,
        properties = "spring.datasource.url=jdbc:h2:mem:oracle-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1")
@ActiveProfiles("oracle")
@AutoConfigureMockMvc
class OracleDataProcessTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void aFormIsPublishedAndItsRecordsStoredListedUpdatedAndDeleted() throws Exception {
        // Starting the context runs the version tasks, after which the log holds each of 1.12.0,
        // 1.13.0 and 1.14.0 twice.
        assertThat(jdbcTemplate.queryForList("SELECT VERSION FROM VERSION_TASK_LOG ORDER BY VERSION", String.class))
                .containsExactly("1.12.0", "1.12.0", "1.13.0", "1.13.0", "1.14.0", "1.14.0");

        JSONObject form = Forms.publish(mvc, Forms.design("甲骨文报销", null));
        String formId = form.getString("id");
        String flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        // This is the main table's name as the publish answer gives it.
        String table = form.getString("tableName");
        // The fifth item of the design is the child table field_5, whose own table holds its rows.
        String childTable = form.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName");
        // H2 keeps unquoted names in upper case, hence toUpperCase for the catalogue lookup; the
        // clob length shown equals Long.MAX_VALUE, which H2 gives an unbounded clob.
        assertThat(jdbcTemplate.queryForList("SELECT COLUMN_NAME || ' ' || DATA_TYPE || ' ' || CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_NAME = ? AND COLUMN_NAME IN ('ID', 'OVERALLVALUE', 'FIELD_2') ORDER BY ORDINAL_POSITION", String.class, table.toUpperCase()))
                .containsExactly("ID CHARACTER VARYING 32", "OVERALLVALUE CHARACTER LARGE OBJECT 9223372036854775807", "FIELD_2 CHARACTER VARYING 4000");

        // a and b are u1001's records and c is u1002's; a has two child rows.
        String a = save(null, formId, flowId, "u1001", "D110", "出差北京", "机票", "住宿");
        String b = save(null, formId, flowId, "u1001", "D110", "出差广州", "火车票");
        String c = save(null, formId, flowId, "u1002", "D120", "培训上海", "培训费");
        // The main row keeps the owner in USER_ID and the status 草稿; || is the concatenation
        // operator of Oracle mode.
        assertThat(jdbcTemplate.queryForList("SELECT USER_ID || ' ' || STATUS || ' ' || FIELD_1 FROM " + table + " WHERE ID = ?", String.class, a))
                .containsExactly("u1001 草稿 出差北京");
        // Child rows point at their main record through FIELD_5_ID; the ORDER BY makes the check
        // independent of insert order.
        assertThat(jdbcTemplate.queryForList("SELECT FIELD_6 FROM " + childTable + " WHERE FIELD_5_ID = ? ORDER BY FIELD_6", String.class, a))
                .containsExactly("住宿", "机票");
        // Only the owner holds the data permission of c.
        assertThat(jdbcTemplate.queryForList("SELECT SUBJECT_ID FROM SINOFORM_DATA_PERM WHERE DATA_ID = ?", String.class, c))
                .containsExactly("u1002");

        // one per page in the order asked for; filtered on a main or child field
        assertThat(ids(formId, "u1001", "D110", "sort", "field_1,asc", "page", "0", "size", "1")).containsExactly(a);
        // Pages are zero-based, so page 1 with size 1 is the second title in ascending order,
        // 出差广州.
        assertThat(ids(formId, "u1001", "D110", "sort", "field_1,asc", "page", "1", "size", "1")).containsExactly(b);
        assertThat(ids(formId, "u1001", "D110", "queryCriteriaItems", criteria("field_1", "contain", "北京"))).containsExactly(a);
        // The dotted id filters through the child table, and only b has a row 火车票.
        assertThat(ids(formId, "u1001", "D110", "queryCriteriaItems", criteria("field_5.field_6", "equal", "火车票"))).containsExactly(b);
        // u1002 sees only his own record.
        assertThat(ids(formId, "u1002", "D120")).containsExactly(c);

        // the first child row kept and changed, the second dropped
        String ticket = jdbcTemplate.queryForObject("SELECT ID FROM " + childTable + " WHERE FIELD_5_ID = ? AND FIELD_6 = '机票'", String.class, a);
        // The update has one child row. Giving it the stored id of 机票 in both formValues and
        // searchValues makes it an edit of that row, and 住宿, which is not sent, is removed.
        JSONObject update = record(a, formId, flowId, "u1001", "D110", "出差北京（改）", "机票（改）");
        update.getJSONObject("formValues").getJSONArray("field_5").getJSONObject(0).put("id", ticket);
        update.getJSONObject("searchValues").getJSONArray("field_5").getJSONObject(0).put("id", ticket);
        Forms.send(mvc, put(P + "/formData/" + a), update);
        // Exactly one row remains, with the same id and the new text.
        assertThat(jdbcTemplate.queryForList("SELECT ID || ' ' || FIELD_6 FROM " + childTable + " WHERE FIELD_5_ID = ?", String.class, a))
                .containsExactly(ticket + " 机票（改）");
        assertThat(Forms.send(mvc, get(P + "/formData/detail/" + a).param("formDesignId", formId).param("userId", "u1001"), null)
                .getJSONObject("formValues").getString("field_1")).isEqualTo("出差北京（改）");

        mvc.perform(delete(P + "/formData/" + b).param("formDesignId", formId)).andExpect(status().isNoContent());
        // Deleting removes the main row and, linked through FIELD_5_ID, its child rows.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE ID = ?", Integer.class, b)).isZero();
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + childTable + " WHERE FIELD_5_ID = ?", Integer.class, b)).isZero();
        // A well-formed id with no row behind it yields 400 with the body 找不到业务数据 (business data
        // not found).
        mvc.perform(get(P + "/formData/detail/ffffffffffffffffffffffff").param("formDesignId", formId).param("userId", "u1001"))
                .andExpect(status().isBadRequest()).andExpect(content().string("找不到业务数据"));
    }

    /**
     * Posts a new record and returns the id the server assigned; every call in this test passes a
     * null id.
     */
    private String save(String id, String formId, String flowId, String userId, String deptId, String title, String... rows) throws Exception {
        return Forms.send(mvc, post(P + "/formData"), record(id, formId, flowId, userId, deptId, title, rows)).getString("id");
    }

    /** A draft of userId in deptId with one child row per name. */
    private static JSONObject record(String id, String formId, String flowId, String userId, String deptId, String title, String... rows) {
        // field_2 fills the column checked above as 4000 characters; workflowid carries the form's
        // flow.
        JSONObject values = new JSONObject().fluentPut("field_1", title).fluentPut("field_2", "说明").fluentPut("workflowid", flowId)
                .fluentPut("status", "草稿").fluentPut("userId", userId).fluentPut("deptId", deptId)
                .fluentPut("field_5", List.of(rows).stream().map(row -> new JSONObject().fluentPut("field_6", row)).collect(Collectors.toList()));
        JSONObject user = new JSONObject().fluentPut("userId", userId).fluentPut("deptId", deptId).fluentPut("deptNameAll", "示例集团");
        // searchValues is a separate copy made by serialising and parsing values, so the update
        // can set a child id in each one on its own.
        return new JSONObject().fluentPut("id", id).fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", user);
    }

    /** Ids on the /formData/list page for userId, with more query parameters as name, value pairs. */
    private List<String> ids(String formId, String userId, String deptId, String... query) throws Exception {
        MockHttpServletRequestBuilder request = get(P + "/formData/list").param("formDesignId", formId).param("userId", userId).param("deptId", deptId);
        // query holds name, value pairs stepped two at a time; an odd count would read past its
        // end and throw.
        for (int i = 0; i < query.length; i += 2) {
            request.param(query[i], query[i + 1]);
        }
        // The body is decoded as UTF-8 so Chinese titles survive; any status other than 200 fails
        // the test.
        String page = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(page).getJSONArray("content").stream().map(row -> ((JSONObject) row).getString("id")).collect(Collectors.toList());
    }

    private static String criteria(String id, String operator, String value) {
        // Builds one criterion as the JSON array text that queryCriteriaItems expects.
        return JSON.toJSONString(List.of(new JSONObject().fluentPut("id", id).fluentPut("operator", operator).fluentPut("value", value)));
    }
}
