/*
 * Checks the two version tasks that bring the table of an older published form into the current
 * naming. The first test is a full run. It saves a form design in MongoDB and creates a table with
 * mixed-case names over plain JDBC, then deletes the log rows of both tasks so
 * VersionTaskManager.run executes them again. Afterwards the table must be upper-cased, its
 * columns in SNAKE_CASE with data kept, two columns added, and both tasks logged. The second test
 * calls the name computations directly on hand-built column and field lists.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0;

import static org.assertj.core.api.Assertions.assertThat;

import com.mongodb.BasicDBObject;
import com.sylarix.bff.BffApplication;
import com.sylarix.core.model.FormDesign;
import com.sylarix.intellisenseform.versiontasks.helpers.model.ReNamePair;
import com.sylarix.intellisenseform.versiontasks.helpers.model.TableColumnItem;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.Table;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.TableColumn;
import com.sylarix.intellisenseform.versiontasks.v1_13_0.AddTimeAndDeptColumn;
import com.sylarix.versiontask.manager.VersionTaskManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Tasks 1.12.0 FormatFormTableAndColumnNameTask and 1.13.0 AddTimeAndDeptColumn on the table of a
 * form published by an older version (lower-case table, camelCase columns, no DEPT_NAME_ALL/END_TIME).
 */
@SpringBootTest(classes = BffApplication.class)
@AutoConfigureMockMvc
class FormatFormTableAndColumnNameTaskTest {
    @Autowired
    private VersionTaskManager versionTaskManager;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MongoTemplate mongoTemplate;
    /**
     * The URL and the credentials below come from the same spring.datasource properties the
     * application uses, so raw connections reach the application's database.
     */
    @Value("${spring.datasource.url}")
    private String url;
    @Value("${spring.datasource.username}")
    private String username;
    @Value("${spring.datasource.password}")
    private String password;

    @Test
    void theTableOfAnOlderPublishedFormIsRenamedAndExtendedAtTheNextStart() throws Exception {
        // nanoTime keeps the name unique between runs, and the lower-case prefix makes it a name
        // the first task must change, e.g. form_Old123 becomes FORM_OLD123.
        String oldName = "form_Old" + System.nanoTime();
        String newName = oldName.toUpperCase();
        FormDesign design = new FormDesign();
        design.setTitle("旧版表单");
        // The design is published and points at the table; the fieldName values of its items are
        // what the column renaming matches against.
        design.setPublishStatus(true);
        design.setTableName(oldName);
        design.setFormConfig(new BasicDBObject("items", Arrays.asList(
                new BasicDBObject("id", "i1").append("fieldName", "applyTitle"),
                new BasicDBObject("id", "i2").append("fieldName", "amountTotal"))));
        mongoTemplate.save(design);
        // straight to MariaDB, past the program's name formatter
        try (Connection connection = DriverManager.getConnection(url, username, password);
             Statement statement = connection.createStatement()) {
            // amounttotal differs in case from the field amountTotal yet ends up as AMOUNT_TOTAL,
            // so the matching ignores case; userId and createTime are no form fields but still
            // become USER_ID and CREATE_TIME.
            statement.execute("CREATE TABLE " + oldName + " (id VARCHAR(24) PRIMARY KEY, userId VARCHAR(32),"
                    + " createTime VARCHAR(20), applyTitle VARCHAR(200), amounttotal VARCHAR(200), note VARCHAR(20))");
            // This is one row whose values must survive the renames.
            statement.execute("INSERT INTO " + oldName + " VALUES ('r1', 'u1000', '2021-01-01 08:00:00', '旧数据', '12', 'x')");
        }
        // Clearing the log rows of both tasks is what lets run() execute them again; the count at
        // the end then expects exactly one new row for each.
        jdbcTemplate.update("DELETE FROM VERSION_TASK_LOG WHERE TASK_NAME IN (?, ?)",
                FormatFormTableAndColumnNameTask.class.getName(), AddTimeAndDeptColumn.class.getName());
        try {
            assertThat(versionTaskManager.run()).isTrue();

            try (Connection connection = DriverManager.getConnection(url, username, password);
                 Statement statement = connection.createStatement()) {
                List<String> columns = new ArrayList<>();
                // The metadata lookup uses the upper-cased name, so finding columns also shows the
                // table was renamed; JDBC orders getColumns by ordinal position, which
                // containsExactly relies on.
                try (ResultSet resultSet = connection.getMetaData().getColumns(connection.getCatalog(), null, newName, null)) {
                    while (resultSet.next()) {
                        columns.add(resultSet.getString("COLUMN_NAME"));
                    }
                }
                // note is no field of the form: it keeps its name
                assertThat(columns).containsExactly("ID", "USER_ID", "CREATE_TIME", "APPLY_TITLE", "AMOUNT_TOTAL", "note",
                        "DEPT_NAME_ALL", "END_TIME");
                // Reading through the new column names shows the values moved with the rename:
                // applyTitle and amounttotal held 旧数据 and 12.
                try (ResultSet resultSet = statement.executeQuery("SELECT APPLY_TITLE, AMOUNT_TOTAL FROM " + newName)) {
                    assertThat(resultSet.next()).isTrue();
                    assertThat(resultSet.getString(1) + resultSet.getString(2)).isEqualTo("旧数据12");
                }
            }
            // Two rows means each of the two tasks logged itself once.
            assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM VERSION_TASK_LOG WHERE TASK_NAME IN (?, ?)", Integer.class,
                    FormatFormTableAndColumnNameTask.class.getName(), AddTimeAndDeptColumn.class.getName())).isEqualTo(2);
        } finally {
            try (Connection connection = DriverManager.getConnection(url, username, password);
                 Statement statement = connection.createStatement()) {
                // Both names are dropped because a failure may leave the table under either; IF
                // EXISTS ignores the one that is absent.
                statement.execute("DROP TABLE IF EXISTS " + oldName + ", " + newName);
            }
            mongoTemplate.remove(design);
            // The manager runs once more with the test form and tables gone, which re-executes the
            // two tasks if an earlier failure left their log rows missing.
            versionTaskManager.run();
        }
    }

    @Test
    void columnsAreRenamedOnlyWhenTheFormKnowsThemAndNoOtherColumnTakesTheName() {
        // The nulls stand for the constructor's dependencies; the two methods called here work
        // from their arguments alone.
        FormatFormTableAndColumnNameTask task = new FormatFormTableAndColumnNameTask(null, null, null);
        List<TableColumnItem> columns = Arrays.asList(
                column("form_a", "applyTitle"),   // → APPLY_TITLE
                column("form_a", "status"),       // only the case changes → STATUS
                column("form_a", "userId"),       // USER_ID exists already: left alone
                column("form_a", "USER_ID"),
                column("form_a", "deptName"),     // dept_name would become the same column: left alone
                column("form_a", "dept_name"),
                column("form_a", "remark"),       // no field of the form
                column("FORM_B", "CREATE_TIME"));
        List<Table> tables = Arrays.asList(
                new Table("form_a", fields("applyTitle", "status", "userId", "deptName")),
                new Table("FORM_B", fields("createTime")));

        // Only form_a has lower-case letters, so FORM_B yields no pair.
        assertThat(task.getChangedTableNames(columns)).containsExactly(new ReNamePair("form_a", "FORM_A"));
        // Each pair's owner is FORM_A, the table's new name, while name is still the column's old
        // name. remark, the two colliding columns and the already formatted CREATE_TIME yield
        // nothing.
        assertThat(task.getChangeColumnNames(columns, tables)).extracting(pair -> pair.owner + "." + pair.name + "→" + pair.newName)
                .containsExactly("FORM_A.applyTitle→APPLY_TITLE", "FORM_A.status→STATUS");
    }

    private static TableColumnItem column(String table, String column) {
        // Type and length are fixed because only table and column names matter to the methods
        // tested.
        return new TableColumnItem(table, column, "VARCHAR", 200);
    }

    private static List<TableColumn> fields(String... names) {
        // Each field name becomes a TableColumn through its one-argument constructor.
        return Arrays.stream(names).map(TableColumn::new).collect(Collectors.toList());
    }
}
