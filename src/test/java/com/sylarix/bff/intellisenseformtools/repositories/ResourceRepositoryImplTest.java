/*
 * Runs ResourceRepositoryImpl against the SinoMatrix database that application-sinomatrix.yml
 * describes, so the tables must already exist there. Each test writes its rows straight through a
 * JdbcTemplate with ids that start with a random prefix. It then calls removeResource or
 * moveResource and reads the tables back. The queries filter on that prefix and strip it, so rows
 * left by other runs never reach an assertion.
 */
package com.sylarix.bff.intellisenseformtools.repositories;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * ResourceRepositoryImpl on the stand-in SinoMatrix database of the profile sinomatrix (stubs/start
 * loads it). Every row has ids of this run.
 */
public class ResourceRepositoryImplTest {

    /**
     * Built once for the class and shared by every test instance and by the repository under test.
     */
    private static final DataSource SINOMATRIX = sinomatrix();

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * eight-character prefix and can't collide with rows already in the database.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8) + "-";
    private final JdbcTemplate db = new JdbcTemplate(SINOMATRIX);
    /**
     * The repository's system id carries the run prefix as well, so the system-wide removal in the
     * second test reaches only rows of this run.
     */
    private final ResourceRepositoryImpl repository = new ResourceRepositoryImpl(SINOMATRIX, run + "SYSTEM");

    @Test
    void removeReachesTheWholeSubtreeAndTheRolesOnlyItUses() {
        // The tree is ROOT > APP > (F1 > F1-DRAFT, F2), plus ROOT > APP2. Each TREE_ID extends its
        // parent's id by one four-digit level.
        resource("ROOT", "0", "0001", "other");
        resource("APP", "ROOT", "00010001", "other");
        resource("F1", "APP", "000100010001", "other");
        resource("F1-DRAFT", "F1", "0001000100010001", "other");
        resource("F2", "APP", "000100010002", "other");
        resource("APP2", "ROOT", "00010002", "other");
        // The extension row of F1 lies inside the removed subtree, while the row of APP2 must
        // survive.
        insert("sys_robject_ext", "F1", null);
        insert("sys_robject_ext", "APP2", null);
        // RA is used by the subtree only, RS by F2 and APP2, RB by APP2 only
        insert("sys_role_syst", "RA", "APP");
        insert("sys_role_syst", "RS", "F2");
        insert("sys_role_syst", "RB", "APP2");
        // F1-DRAFT is two levels below APP, so RA's only binding outside APP is still inside the
        // subtree. RS is shared with APP2, which keeps it alive.
        for (String[] bind : new String[][]{{"RA", "APP"}, {"RA", "F1-DRAFT"}, {"RS", "F2"}, {"RS", "APP2"}, {"RB", "APP2"}}) {
            insert("sys_ctrl_record", bind[0], bind[1]);
        }
        // Each of the three role-member tables gets a row for RA and for RB, but none for RS, so
        // only RB's row should remain afterwards.
        for (String table : new String[]{"sys_rlsy_dprb", "sys_rlsy_grup", "sys_rlsy_user"}) {
            insert(table, "RA", null);
            insert(table, "RB", null);
        }

        // Removing APP must take F1, F1-DRAFT and F2 with it, because their TREE_IDs start with
        // APP's 00010001.
        repository.removeResource(run + "APP");

        assertThat(ids("SELECT ID FROM sys_resource WHERE ID LIKE ?")).containsExactlyInAnyOrder("ROOT", "APP2");
        assertThat(ids("SELECT RESOURCE_ID FROM sys_robject_ext WHERE RESOURCE_ID LIKE ?")).containsExactly("APP2");
        // RA goes because every resource bound to it was removed. RS and RB stay because APP2
        // still binds them.
        assertThat(ids("SELECT RLSY_ID FROM sys_role_syst WHERE RLSY_ID LIKE ?")).containsExactlyInAnyOrder("RS", "RB");
        // Bindings whose resource was removed are dropped, even for the role RS that survives.
        assertThat(ids("SELECT CONCAT(RLSY_ID, '/', RESOURCE_ID) FROM sys_ctrl_record WHERE RLSY_ID LIKE ?"))
                .containsExactlyInAnyOrder("RS/APP2", "RB/APP2");
        for (String table : new String[]{"sys_rlsy_dprb", "sys_rlsy_grup", "sys_rlsy_user"}) {
            assertThat(ids("SELECT RLSY_ID FROM " + table + " WHERE RLSY_ID LIKE ?")).as(table).containsExactly("RB");
        }
    }

    @Test
    void theSystemIdRemovesTheResourcesOfThatSystemRatherThanATree() {
        // X1 and X2 carry the repository's system id in sub_id, while their child Y carries
        // another value.
        resource("X1", "0", "0001", run + "SYSTEM");
        resource("X2", "0", "0002", run + "SYSTEM");
        resource("Y", "X1", "00010001", "other");

        repository.removeResource(run + "SYSTEM");

        // Y outlives its parent X1, which shows that removal by system id matches sub_id and does
        // not walk TREE_ID prefixes.
        assertThat(ids("SELECT ID FROM sys_resource WHERE ID LIKE ?")).containsExactly("Y");
    }

    @Test
    void moveHangsTheResourceUnderItsNewParentAndTakesItsRolesAlong() {
        resource("ROOT", "0", "0002", "other");
        resource("OLD", "ROOT", "00020001", "other");
        resource("F", "OLD", "000200010001", "other");
        resource("F-DRAFT", "F", "0002000100010001", "other");
        resource("NEW", "ROOT", "00020002", "other");
        // N1's last level is 0009, the highest under NEW, so F gets 0009 + 1 = 0010 and the id
        // 000200020010.
        resource("N1", "NEW", "000200020009", "other");
        resource("EMPTY", "ROOT", "00020003", "other");
        // RF and RD reach F (RD through its child); RO belongs to OLD alone
        insert("sys_role_syst", "RF", "OLD");
        insert("sys_role_syst", "RD", "OLD");
        insert("sys_role_syst", "RO", "OLD");
        for (String[] bind : new String[][]{{"RF", "OLD"}, {"RF", "F"}, {"RD", "OLD"}, {"RD", "F-DRAFT"}, {"RO", "OLD"}}) {
            insert("sys_ctrl_record", bind[0], bind[1]);
        }

        // F moves from OLD (00020001) to NEW (00020002). F-DRAFT has to move with it, keeping its
        // extra level.
        repository.moveResource(run + "F", run + "NEW");

        assertThat(db.queryForMap("SELECT SUPER_ID, TREE_ID FROM sys_resource WHERE ID = ?", run + "F"))
                .containsEntry("SUPER_ID", run + "NEW").containsEntry("TREE_ID", "000200020010");
        // its child stays a level below it
        assertThat(db.queryForObject("SELECT TREE_ID FROM sys_resource WHERE ID = ?", String.class, run + "F-DRAFT"))
                .isEqualTo("0002000200100001");
        // RF and RD reach F, RF directly and RD through F-DRAFT, so their role rows follow F to
        // NEW. RO binds only OLD and stays there.
        assertThat(ids("SELECT CONCAT(RLSY_ID, '/', RESOURCE_ID) FROM sys_role_syst WHERE RLSY_ID LIKE ?"))
                .containsExactlyInAnyOrder("RF/NEW", "RD/NEW", "RO/OLD");
        // Only the bindings to OLD of the roles that moved are rewritten to NEW. The bindings to F
        // and F-DRAFT and RO's binding stay as they were.
        assertThat(ids("SELECT CONCAT(RLSY_ID, '/', RESOURCE_ID) FROM sys_ctrl_record WHERE RLSY_ID LIKE ?"))
                .containsExactlyInAnyOrder("RF/NEW", "RF/F", "RD/NEW", "RD/F-DRAFT", "RO/OLD");

        // a parent without children: the first child level
        repository.moveResource(run + "F", run + "EMPTY");
        // EMPTY (00020003) has no children, so F takes the level 0001 under it.
        assertThat(db.queryForMap("SELECT SUPER_ID, TREE_ID FROM sys_resource WHERE ID = ?", run + "F"))
                .containsEntry("SUPER_ID", run + "EMPTY").containsEntry("TREE_ID", "000200030001");
    }

    /** A DataSource on the database of application-sinomatrix.yml. */
    public static DataSource sinomatrix() {
        // YamlPropertiesFactoryBean flattens the nested YAML keys into dotted property names such
        // as sinomatrix.datasource.url.
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        yaml.setResources(new ClassPathResource("application-sinomatrix.yml"));
        Properties settings = yaml.getObject();
        // DriverManagerDataSource opens a new JDBC connection for each request and does not pool
        // them.
        return new DriverManagerDataSource(settings.getProperty("sinomatrix.datasource.url"),
                settings.getProperty("sinomatrix.datasource.username"), settings.getProperty("sinomatrix.datasource.password"));
    }

    private void resource(String id, String superId, String treeId, String subId) {
        // The parent "0" is kept without the prefix, because it marks a root rather than a row of
        // this run.
        db.update("INSERT INTO sys_resource (ID, SUPER_ID, TREE_ID, sub_id) VALUES (?, ?, ?, ?)",
                run + id, "0".equals(superId) ? superId : run + superId, treeId, subId);
    }

    /** A row of a role table (RLSY_ID, and RESOURCE_ID when given) or of sys_robject_ext (RESOURCE_ID). */
    private void insert(String table, String id, String resourceId) {
        // sys_robject_ext has only RESOURCE_ID, so id is taken as the resource here and resourceId
        // is ignored.
        if ("sys_robject_ext".equals(table)) {
            db.update("INSERT INTO sys_robject_ext (RESOURCE_ID) VALUES (?)", run + id);
        } else if (resourceId == null) {
            db.update("INSERT INTO " + table + " (RLSY_ID) VALUES (?)", run + id);
        } else {
            // The table name is joined into the SQL text, because JDBC parameters can stand only
            // for values. Callers pass fixed names only.
            db.update("INSERT INTO " + table + " (RLSY_ID, RESOURCE_ID) VALUES (?, ?)", run + id, run + resourceId);
        }
    }

    /** The values of the query for this run's rows, without the run prefix. */
    private List<String> ids(String sql) {
        // The LIKE pattern is the prefix followed by %, which matches only this run's values.
        // Removing the prefix lets the assertions use the short ids; with CONCAT, both ids in
        // "RS/APP2" lose it.
        return db.queryForList(sql, String.class, run + "%").stream().map(id -> id.replace(run, "")).toList();
    }
}
