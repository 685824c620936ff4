/*
 * Tests the admin tools under the sinomatrix profile with sinoform.enableRemovePublishedForm on,
 * so deletes also reach the sys_resource table through the qualified data source. The test writes
 * sys_resource rows itself, with ids or tree ids that start with run, and each assertion filters
 * on that prefix so rows from other runs are ignored. Each test checks which of its own rows
 * survive: unrelated siblings stay, and the resources that belong to what was deleted go.
 */
package com.sylarix.bff.intellisenseformtools.apis;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.testsupport.Forms;

import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The admin tools with the SinoMatrix database (profile sinomatrix: ResourceRepositoryImpl on the
 * stand-in database) and sinoform.enableRemovePublishedForm on.
 */
@SpringBootTest(properties = "sinoform.enableRemovePublishedForm=true")
@ActiveProfiles("sinomatrix")
@AutoConfigureMockMvc
class SinoMatrixToolsTest {

    /**
     * First 8 characters of a random UUID plus "-", so each test instance gets its own prefix.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8) + "-";

    @Autowired
    private MockMvc mvc;
    /**
     * The qualifier picks the resource database's data source rather than the primary one.
     */
    @Autowired
    @Qualifier("sinomatrixDataSource")
    private DataSource sinomatrixDataSource;
    @Autowired
    private ApplicationDao applicationDao;
    @Autowired
    private FormDesignDao formDesignDao;
    @Autowired
    private DashboardDao dashboardDao;

    @Test
    void resourceDeleteRemovesTheResourceAndItsChildren() throws Exception {
        JdbcTemplate db = new JdbcTemplate(sinomatrixDataSource);
        // Tree ids nest by four digits: APP is 0001, its children are 00010001 and 00010002, and
        // APP2 is the sibling 0002.
        resource(db, run + "APP", "0", "0001");
        resource(db, run + "F1", run + "APP", "00010001");
        resource(db, run + "F2", run + "APP", "00010002");
        resource(db, run + "APP2", "0", "0002");

        mvc.perform(delete(P + "/sinomatrix-tools/resource/" + run + "APP")).andExpect(status().isOk());
        // Deleting APP removes it and both children, so only APP2 remains under this run's prefix.
        assertThat(ids(db)).containsExactly(run + "APP2");
    }

    /** Wipes every application, form and dashboard of the database the tests share. */
    @Test
    void deleteAllRemovesEveryApplicationFormAndDashboardWithTheirResources() throws Exception {
        // This test runs delete-all through GET, which is allowed here because the setting is on.
        JSONObject application = Forms.application(mvc, "清空应用" + System.nanoTime());
        JSONObject form = Forms.publish(mvc, Forms.design("清空表单", application));
        Forms.send(mvc, post(P + "/dashboard"), new JSONObject().fluentPut("title", "清空大屏")
                .fluentPut("appId", application.getString("id")).fluentPut("navigationPosition",
                        new JSONObject().fluentPut("position", "child").fluentPut("reference", application.getString("resourceId"))));
        JdbcTemplate db = new JdbcTemplate(sinomatrixDataSource);
        String formResource = form.getJSONObject("navigationPosition").getString("resourceId");
        // The application's resource is placed under this run's ROOT, with a prefixed tree id, so
        // the TREE_ID filter below finds it. No ROOT row is inserted.
        resource(db, application.getString("resourceId"), run + "ROOT", run + "0001");
        resource(db, formResource, application.getString("resourceId"), run + "00010001");
        // DRAFT is a child of the form's resource, one level further down the tree.
        resource(db, run + "DRAFT", formResource, run + "000100010001");
        resource(db, run + "OTHER", run + "ROOT", run + "0002");

        mvc.perform(get(P + "/tools/delete-all")).andExpect(status().isOk());
        // The three DAO counts summed must be zero, so applications, forms and dashboards left by
        // other tests in the shared database are removed too.
        assertThat(applicationDao.count() + formDesignDao.count() + dashboardDao.count()).isZero();
        // Only OTHER survives: it hangs under ROOT and is not linked to any deleted application,
        // form or dashboard.
        assertThat(db.queryForList("SELECT ID FROM sys_resource WHERE TREE_ID LIKE ?", String.class, run + "%"))
                .containsExactly(run + "OTHER");
    }

    @Test
    void deletingAnApplicationRemovesTheMenusOfItsForms() throws Exception {
        JSONObject application = Forms.application(mvc, "删除应用" + System.nanoTime());
        JSONObject form = Forms.publish(mvc, Forms.design("删除表单", application));
        JdbcTemplate db = new JdbcTemplate(sinomatrixDataSource);
        // the form's menu lies outside the application's own
        resource(db, application.getString("resourceId"), run + "ROOT", run + "0001");
        // The form's resource is a sibling of the application's under ROOT, not its child, yet it
        // must still be removed.
        resource(db, form.getJSONObject("navigationPosition").getString("resourceId"), run + "ROOT", run + "0002");
        resource(db, run + "OTHER", run + "ROOT", run + "0003");

        // Deleting an application answers 204 No Content.
        mvc.perform(delete(P + "/application/" + application.getString("id"))).andExpect(status().isNoContent());
        assertThat(formDesignDao.findById(form.getString("id"))).isEmpty();
        // The filter uses TREE_ID because the application and form resource ids carry no run
        // prefix.
        assertThat(db.queryForList("SELECT ID FROM sys_resource WHERE TREE_ID LIKE ?", String.class, run + "%"))
                .containsExactly(run + "OTHER");
    }

    /**
     * Inserts a sys_resource row with sub_id always set to 'other'.
     */
    private static void resource(JdbcTemplate db, String id, String superId, String treeId) {
        db.update("INSERT INTO sys_resource (ID, SUPER_ID, TREE_ID, sub_id) VALUES (?, ?, ?, 'other')", id, superId, treeId);
    }

    /**
     * Filters on the ID prefix, which only works for rows whose ids were built from run.
     */
    private List<String> ids(JdbcTemplate db) {
        return db.queryForList("SELECT ID FROM sys_resource WHERE ID LIKE ?", String.class, run + "%");
    }
}
