/*
 * Runs the application with audit.log enabled, drives real requests through MockMvc, and reads
 * back what the audit log endpoint collected by fetching getSaveLogUrl. The test logs in,
 * publishes a form, registers its table for auditing and saves a record. It then checks the
 * matching entry's request, module and SQL details. Finally it checks that a later application
 * creation gets its own clean entry and that a failing save is logged as failed.
 */
package com.sylarix.bff.aspect;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.config.UrlBuild;
import com.sylarix.testsupport.Forms;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * With the audit log on, @LogAnnotation calls and the SQL they run go to UIAS's log endpoint
 * (the stand-in lists what it got on GET).
 */
@SpringBootTest(properties = "audit.log=true")
@AutoConfigureMockMvc
class LogAspectTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private UrlBuild urlBuild;
    @Value("${configs.systemId}")
    private String systemId;
    @Value("${sso.cookieName}")
    private String cookieName;

    @Test
    void aSavedRecordIsLoggedWithItsSqlAndTheNextCallStartsAFreshRecord() throws Exception {
        // The login ticket goes into the SSO cookie so that the audited calls carry the acting
        // user.
        String ticket = Forms.send(mvc, post(P + "/login"), JSON.parseObject("{\"username\":\"admin\",\"password\":\"admin123\"}"))
                .getString("ticket");
        Cookie sso = new Cookie(cookieName, ticket);
        // nanoTime suffixes keep application names, reasons and table ids unique across runs
        // against the same services.
        JSONObject form = Forms.publish(mvc, Forms.design("审计表单", Forms.application(mvc, "审计应用" + System.nanoTime())));
        // Upper-cased because the assertions below expect the table name in upper case in the
        // executed SQL.
        String table = form.getString("tableName").toUpperCase();
        String tableId = "T" + System.nanoTime();
        // Registers the form's table with the audit service under a fresh tableId; the insert
        // entry must later report that same tableId.
        HttpUtil.post(urlBuild.getAuditTableUrl(), new JSONObject().fluentPut("systemId", systemId).fluentPut("tableName", table)
                .fluentPut("tableId", tableId).toJSONString());
        String reason = "审计" + System.nanoTime();
        // field_1 gets a unique reason so the row check can pick it out; workflowid is the id of
        // the form's first flow configuration.
        JSONObject values = new JSONObject().fluentPut("field_1", reason).fluentPut("field_3", "5")
                .fluentPut("workflowid", form.getJSONArray("flowConfigs").getJSONObject(0).getString("id"));
        // searchValues receives a clone so the two maps are separate objects.
        JSONObject saved = Forms.send(mvc, post(P + "/formData").cookie(sso), new JSONObject().fluentPut("formDesignId", form.getString("id"))
                .fluentPut("formValues", values).fluentPut("searchValues", values.clone())
                .fluentPut("operationUser", JSON.parseObject("{\"userId\":\"u1000\",\"userName\":\"管理员\",\"deptId\":\"D100\",\"deptName\":\"示例集团\"}")));
        assertThat(saved.getString("id")).isNotEmpty();

        // Picks the entry whose executed SQL mentions this form's table, because the log list also
        // holds earlier calls; get() fails the test when nothing matches.
        JSONObject record = logs().stream().map(JSONObject.class::cast)
                .filter(log -> log.getJSONArray("executeInfo").toJSONString().contains(table)).findFirst().get();
        // operRes "1" marks a successful call, and url is the full request URL, which MockMvc
        // reports with host localhost.
        assertThat(record.getJSONObject("requestInfo")).containsEntry("userId", "u1000").containsEntry("sysId", systemId)
                .containsEntry("operRes", "1").containsEntry("url", "http://localhost" + P + "/formData");
        // moduleId must equal the resource id of the form's navigation position, which ties the
        // entry to the menu resource.
        assertThat(record.getJSONObject("moduleInfo")).containsEntry("operationType", "save").containsEntry("moduleState", "业务数据新增")
                .containsEntry("moduleId", form.getJSONObject("navigationPosition").getString("resourceId"));
        // The first statement is the insert, reported as operType create, with the saved row's
        // values keyed by lower-case column names.
        JSONObject insert = record.getJSONArray("executeInfo").getJSONObject(0);
        assertThat(insert).containsEntry("tableId", tableId).containsEntry("operType", "create");
        assertThat(insert.getString("executeSql")).startsWith("INSERT INTO " + table + " (ID, ");
        assertThat(insert.getJSONArray("rows").getJSONObject(0)).containsEntry("id", saved.getString("id"))
                .containsEntry("field_1", reason).containsEntry("field_3", "5");

        // the same thread next creates an application: a record of its own, without the form's resource or SQL
        int before = logs().size();
        // Runs on the same thread as the save, so any audit state left over from that call would
        // show up in this entry.
        Forms.send(mvc, post(P + "/application").cookie(sso), new JSONObject().fluentPut("title", "审计应用二"));
        JSONArray after = logs();
        // Exactly one new entry, the application creation, appended at index before.
        assertThat(after).hasSize(before + 1);
        // No moduleId and an empty executeInfo show that nothing carried over from the form save.
        assertThat(after.getJSONObject(before).getJSONObject("moduleInfo")).containsEntry("moduleState", "应用创建")
                .doesNotContainKey("moduleId");
        assertThat(after.getJSONObject(before).getJSONArray("executeInfo")).isEmpty();

        // a call that fails is logged as failed, and its error still reaches the caller
        mvc.perform(post(P + "/formData").cookie(sso).contentType(MediaType.APPLICATION_JSON).content("{\"formDesignId\":\"missing\"}"))
                .andExpect(status().isBadRequest()).andExpect(content().string("表单设计不存在"));
        // The failed save is the entry right after the application one and carries operRes "0";
        // the 400 body checked above shows the error text still reaches the client.
        assertThat(logs().getJSONObject(before + 1).getJSONObject("requestInfo")).containsEntry("operRes", "0");
    }

    private JSONArray logs() {
        return JSONArray.parseArray(HttpUtil.get(urlBuild.getSaveLogUrl()));
    }
}
