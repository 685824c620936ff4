/*
 * Runs against the program's Druid data source with the default settings, where audit.log is off.
 * One test checks the type and order of the proxy filter chain and that column names written in
 * camel case reach the database and come back under the names asked for. The other test checks
 * that an audited call adds no record at the save-log address.
 */
package com.sylarix.bff.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.http.HttpUtil;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.filter.DBLogFilter;
import com.sylarix.config.UrlBuild;
import com.sylarix.testsupport.Forms;

import javax.servlet.http.Cookie;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The Druid filters of the program's data source, with the default settings (audit.log off).
 */
@SpringBootTest
@AutoConfigureMockMvc
class DruidConfigTest {
    @Autowired
    private DataSource dataSource;
    @Autowired
    private DBLogFilter dbLogFilter;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MockMvc mvc;
    @Autowired
    private UrlBuild urlBuild;
    @Value("${sso.cookieName}")
    private String cookieName;

    @Test
    void theProgramsSqlNamesReachMariaDbInUpperSnakeCase() throws Exception {
        // The filters must be exactly these three types in this order, and the last must be the
        // same DBLogFilter bean the context holds.
        assertThat(((DruidDataSource) dataSource).getProxyFilters())
                .hasExactlyElementsOfTypes(AutoFormatTableColumnNameFilter.class, SqlLogFilter.class, DBLogFilter.class)
                .last().isSameAs(dbLogFilter);

        // The nano-time id keeps this row apart from rows of other runs.
        String dataId = "D" + System.nanoTime();
        // The insert spells the id column data_id while the select and delete spell it dataId, so
        // both spellings must resolve to the same column.
        jdbcTemplate.update("insert into sinoform_data_perm(data_id, formdesign_id, subjectType, subjectId) values (?, ?, ?, ?)",
                dataId, "F1", "user", "u1000");
        // MariaDB knows only SUBJECT_TYPE, DATA_ID, …; the result keeps the names the program asked for
        assertThat(jdbcTemplate.queryForMap("select subjectType, subjectId from sinoform_data_perm where dataId = ?", dataId))
                .containsEntry("subjectType", "user").containsEntry("subjectId", "u1000");
        // Removes the row again; this only runs if the assertion above passed.
        jdbcTemplate.update("delete from sinoform_data_perm where dataId = ?", dataId);
    }

    @Test
    void withTheAuditLogOffAnAuditedCallSendsNothing() throws Exception {
        // Counts the records at the save-log address before the call, so the final check compares
        // against this count rather than an absolute size.
        int before = JSONArray.parseArray(HttpUtil.get(urlBuild.getSaveLogUrl())).size();
        // Logs in through MockMvc and keeps the ticket for the SSO cookie of the create call.
        String ticket = Forms.send(mvc, post(Forms.P + "/login"), JSON.parseObject("{\"username\":\"admin\",\"password\":\"admin123\"}"))
                .getString("ticket");
        Forms.send(mvc, post(Forms.P + "/application").cookie(new Cookie(cookieName, ticket)), new JSONObject().fluentPut("title", "不审计"));
        // The create call added no record, because audit.log is off in this context.
        assertThat(JSONArray.parseArray(HttpUtil.get(urlBuild.getSaveLogUrl()))).hasSize(before);
    }
}
