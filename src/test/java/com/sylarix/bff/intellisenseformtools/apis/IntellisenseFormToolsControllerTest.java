/*
 * Tests the admin tools with default settings: moving a form and a dashboard between applications,
 * refusing delete-all while sinoform.enableRemovePublishedForm is off, and a resource delete that
 * leaves sys_resource untouched when no resource database is configured. Each test creates its own
 * applications with nanoTime in their titles, so menus from other tests do not interfere. menu
 * reads the ids of an application's top menu in order, and answer expects 200 and decodes UTF-8.
 */
package com.sylarix.bff.intellisenseformtools.apis;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepositoryImplTest;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The admin tools with the program's own settings: no SinoMatrix database
 * (DumpResourceRepositoryImpl) and sinoform.enableRemovePublishedForm off.
 */
@SpringBootTest
@AutoConfigureMockMvc
class IntellisenseFormToolsControllerTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void migrationMovesAFormAndADashboardToTheEndOfTheOtherApplication() throws Exception {
        // Source and target applications are separate, and both get nanoTime titles.
        JSONObject from = Forms.application(mvc, "迁出应用" + System.nanoTime());
        JSONObject to = Forms.application(mvc, "迁入应用" + System.nanoTime());
        JSONObject form = Forms.publish(mvc, Forms.design("迁移表单", from));
        JSONObject dashboard = dashboard(from);
        // Menu order follows creation: the form first, then the dashboard.
        assertThat(menu(from)).containsExactly(form.getString("id"), dashboard.getString("id"));
        // an unknown target application leaves both where they are
        migrate(form.getString("id"), "missing" + System.nanoTime());
        migrate(dashboard.getString("id"), "missing" + System.nanoTime());
        assertThat(menu(from)).containsExactly(form.getString("id"), dashboard.getString("id"));

        migrate(form.getString("id"), to.getString("id"));
        assertThat(menu(from)).containsExactly(dashboard.getString("id"));
        assertThat(menu(to)).containsExactly(form.getString("id"));
        // The form is read back to check that applicationId and the navigation position changed.
        JSONObject moved = JSON.parseObject(answer(P + "/formDesign/" + form.getString("id")));
        assertThat(moved.getString("applicationId")).isEqualTo(to.getString("id"));
        // the target has no published menu yet: the form becomes a child of the application's resource
        assertThat(moved.getJSONObject("navigationPosition")).containsEntry("position", "child")
                .containsEntry("superId", to.getString("resourceId"))
                .containsEntry("resourceId", form.getJSONObject("navigationPosition").getString("resourceId"))
                .containsEntry("code", form.getJSONObject("navigationPosition").getString("code"));

        // The dashboard moves after the form, so the target's menu ends up in the same order as
        // the source's was.
        migrate(dashboard.getString("id"), to.getString("id"));
        assertThat(menu(from)).isEmpty();
        assertThat(menu(to)).containsExactly(form.getString("id"), dashboard.getString("id"));
        JSONObject movedDashboard = JSON.parseObject(answer(P + "/dashboard/" + dashboard.getString("id")));
        // Dashboards keep their application in appId, while forms use applicationId.
        assertThat(movedDashboard.getString("appId")).isEqualTo(to.getString("id"));
        // now it goes after the last published menu, the form's
        assertThat(movedDashboard.getJSONObject("navigationPosition")).containsEntry("position", "after")
                .containsEntry("reference", moved.getJSONObject("navigationPosition").getString("resourceId"))
                .containsEntry("superId", to.getString("resourceId"));
    }

    @Test
    void deleteAllIsRefusedWhileTheSettingIsOff() throws Exception {
        JSONObject application = Forms.application(mvc, "保留应用" + System.nanoTime());
        // The refusal comes out as an Error thrown from perform rather than as a status code, so
        // the call is wrapped in assertThatThrownBy.
        assertThatThrownBy(() -> mvc.perform(delete(P + "/tools/delete-all")))
                .hasRootCauseInstanceOf(Error.class).hasMessageContaining("sinoform.enableRemovePublishedForm");
        // The application is still readable, so nothing was deleted.
        assertThat(JSON.parseObject(answer(P + "/application/" + application.getString("id"))).getString("title"))
                .isEqualTo(application.getString("title"));
    }

    @Test
    void withoutTheSinoMatrixDatabaseResourceDeleteDoesNothing() throws Exception {
        // Writes straight to the resource database, through the data source that
        // ResourceRepositoryImplTest provides.
        JdbcTemplate sinomatrix = new JdbcTemplate(ResourceRepositoryImplTest.sinomatrix());
        String id = "KEEP-" + UUID.randomUUID();
        sinomatrix.update("INSERT INTO sys_resource (ID, SUPER_ID, TREE_ID, sub_id) VALUES (?, '0', '0009', 'other')", id);

        // The delete answers 200, yet the row is still there.
        mvc.perform(delete(P + "/sinomatrix-tools/resource/" + id)).andExpect(status().isOk());
        assertThat(sinomatrix.queryForList("SELECT ID FROM sys_resource WHERE ID = ?", String.class, id)).containsExactly(id);
    }

    /** A dashboard at the end of the application's menu. */
    private JSONObject dashboard(JSONObject application) throws Exception {
        // Puts the dashboard as a child of the application's resource, with ext "dashboard", so it
        // becomes the last entry of the menu.
        return Forms.send(mvc, post(P + "/dashboard"), new JSONObject().fluentPut("title", "迁移大屏")
                .fluentPut("appId", application.getString("id")).fluentPut("createUserId", "u1000")
                .fluentPut("navigationPosition", new JSONObject().fluentPut("position", "child")
                        .fluentPut("reference", application.getString("resourceId")).fluentPut("ext", "dashboard")));
    }

    private void migrate(String id, String targetAppId) throws Exception {
        // The migration tool is a GET with formId and targetAppId, used for forms and dashboards
        // alike.
        mvc.perform(get(P + "/tools/application-form-migration").param("formId", id).param("targetAppId", targetAppId))
                .andExpect(status().isOk());
    }

    /** The ids of the application's top menu entries. */
    private List<String> menu(JSONObject application) throws Exception {
        // Only top-level entries count, and their order is kept.
        return JSON.parseArray(answer(P + "/applicationMenu/" + application.getString("id") + "/menu"), JSONObject.class)
                .stream().map(item -> item.getString("id")).toList();
    }

    private String answer(String path) throws Exception {
        return mvc.perform(get(path)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
