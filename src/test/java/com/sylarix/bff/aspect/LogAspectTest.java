package com.sylarix.bff.aspect;

import static com.sylarix.bff.PublishedForms.API;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.PublishedForms;
import com.sylarix.config.UrlBuild;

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
        Cookie sso = PublishedForms.ssoCookie(mvc, cookieName);
        JSONObject form = PublishedForms.publishForm(mvc, PublishedForms.createApplication(mvc, sso));
        String table = form.getString("tableName").toUpperCase();
        String tableId = "T-" + PublishedForms.unique();
        HttpUtil.post(urlBuild.getAuditTableUrl(), "{\"systemId\":\"" + systemId + "\",\"tableName\":\"" + table + "\",\"tableId\":\"" + tableId + "\"}");
        String title = "审计" + PublishedForms.unique();
        String values = "{\"applyTitle\":\"" + title + "\",\"amountTotal\":\"5\",\"workflowid\":\""
                + form.getJSONArray("flowConfigs").getJSONObject(0).getString("id") + "\"}";

        mvc.perform(post(API + "/formData").cookie(sso).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"formDesignId\":\"" + form.getString("id") + "\",\"formValues\":" + values + ",\"searchValues\":" + values
                                + ",\"operationUser\":{\"userId\":\"u1000\",\"userName\":\"管理员\",\"deptId\":\"D100\",\"deptName\":\"示例集团\",\"deptNameAll\":\"示例集团\"}}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").isNotEmpty());

        JSONObject record = logs().stream().map(JSONObject.class::cast)
                .filter(log -> log.getJSONArray("executeInfo").toJSONString().contains(table)).findFirst().get();
        assertThat(record.getJSONObject("requestInfo")).containsEntry("userId", "u1000").containsEntry("sysId", systemId)
                .containsEntry("operRes", "1").containsEntry("url", "http://localhost" + API + "/formData");
        assertThat(record.getJSONObject("moduleInfo")).containsEntry("operationType", "save").containsEntry("moduleState", "业务数据新增")
                .containsEntry("moduleId", form.getJSONObject("navigationPosition").getString("resourceId"));
        JSONObject insert = record.getJSONArray("executeInfo").getJSONObject(0);
        assertThat(insert).containsEntry("tableId", tableId).containsEntry("operType", "create");
        assertThat(insert.getString("executeSql")).startsWith("INSERT INTO " + table + " (ID, ");
        assertThat(insert.getJSONArray("rows").getJSONObject(0)).containsEntry("apply_title", title).containsEntry("amount_total", "5");

        // the same thread next creates an application: a record of its own, without the form's resource or SQL
        int before = logs().size();
        PublishedForms.createApplication(mvc, sso);
        JSONArray after = logs();
        assertThat(after).hasSize(before + 1);
        JSONObject appRecord = after.getJSONObject(before);
        assertThat(appRecord.getJSONObject("moduleInfo")).containsEntry("moduleState", "应用创建").doesNotContainKey("moduleId");
        assertThat(appRecord.getJSONArray("executeInfo")).isEmpty();
    }

    private JSONArray logs() {
        return JSONArray.parseArray(HttpUtil.get(urlBuild.getSaveLogUrl()));
    }
}
