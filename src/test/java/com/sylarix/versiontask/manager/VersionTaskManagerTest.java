/*
 * Runs the real VersionTaskManager inside the full application context and checks it through
 * JdbcTemplate queries: which task names it logs in VERSION_TASK_LOG, the schema changes those
 * tasks leave behind, and how a row in VERSION_TASK_LOCK blocks a run or is taken over. The second
 * test deletes log rows to make two tasks pending again. In its finally block it clears the lock
 * and runs the manager once more, so the log again holds one row per task for the other test.
 */
package com.sylarix.versiontask.manager;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.bff.BffApplication;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.CreateDataPermTableTask;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.FormatFormTableAndColumnNameTask;
import com.sylarix.intellisenseform.versiontasks.v1_13_0.AddTimeAndDeptColumn;
import com.sylarix.intellisenseform.versiontasks.v1_13_0.ReCreatePermIndex;
import com.sylarix.intellisenseform.versiontasks.v1_14_0.CreateFlowDataTablesTask;
import com.sylarix.intellisenseform.versiontasks.v1_14_0.CreateSendBackRecordTableTask;
import com.sylarix.versiontask.model.VersionTaskItem;

import java.time.LocalDateTime;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The version tasks as the start runs them, against MariaDB (VERSION_TASK_LOG, VERSION_TASK_LOCK).
 */
@SpringBootTest(classes = BffApplication.class)
@AutoConfigureMockMvc
class VersionTaskManagerTest {
    /**
     * Fully qualified class names, the form in which TASK_NAME stores a task and logRows looks it
     * up.
     */
    private static final String FORMAT_TASK = FormatFormTableAndColumnNameTask.class.getName();
    private static final String PERM_INDEX_TASK = ReCreatePermIndex.class.getName();

    @Autowired
    private VersionTaskManager versionTaskManager;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void theStartRanTasks112To114OnceAndALaterRunRunsNone() {
        // After this extra run, a count of exactly one per task shows that no task already logged
        // was logged a second time.
        assertThat(versionTaskManager.run()).isTrue();

        Stream.of(CreateDataPermTableTask.class, FormatFormTableAndColumnNameTask.class, AddTimeAndDeptColumn.class,
                ReCreatePermIndex.class, CreateFlowDataTablesTask.class, CreateSendBackRecordTableTask.class)
                .forEach(task -> assertThat(logRows(task.getName())).as(task.getSimpleName()).isEqualTo(1));
        // The index left by ReCreatePermIndex covers the single column SUBJECT_ID.
        assertThat(jdbcTemplate.queryForList("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.STATISTICS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND INDEX_NAME = 'IDX_SINOFORM_DATA_PERM'", String.class))
                .containsExactly("SUBJECT_ID");
        // All three tables created by the 1.14.0 tasks exist in the current schema.
        assertThat(jdbcTemplate.queryForList("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE()"
                + " AND TABLE_NAME IN ('SINOFORM_FLOW_READ', 'SINOFORM_FLOW_WRITE', 'SINO_FORM_SEND_BACK_RECORDS')", String.class))
                .hasSize(3);
    }

    @Test
    void pendingTasksRunInVersionOrderOnlyUnderTheLockAndAnOverdueLockIsTakenOver() {
        // Without their log rows these two tasks count as pending again.
        jdbcTemplate.update("DELETE FROM VERSION_TASK_LOG WHERE TASK_NAME IN (?, ?)", PERM_INDEX_TASK, FORMAT_TASK);
        try {
            // The pending list comes in version order, the 1.12.0 task before the 1.13.0 one,
            // whatever order the DELETE named them in.
            assertThat(versionTaskManager.getVersionTaskList()).extracting(VersionTaskItem::getTaskName)
                    .containsExactly(FORMAT_TASK, PERM_INDEX_TASK);

            // another instance holds the lock: nothing runs
            jdbcTemplate.update("INSERT INTO VERSION_TASK_LOCK(LOG_TABLE_NAME, UPDATE_TIME) VALUES (?, ?)",
                    "VERSION_TASK_LOG", LocalDateTime.now());
            // A fresh lock held by someone else still gives true, but no task runs.
            assertThat(versionTaskManager.run()).isTrue();
            assertThat(logRows(FORMAT_TASK) + logRows(PERM_INDEX_TASK)).isZero();

            // its lock is older than lockMaxActive (30 min): it is removed and the tasks run
            jdbcTemplate.update("UPDATE VERSION_TASK_LOCK SET UPDATE_TIME = ? WHERE LOG_TABLE_NAME = ?",
                    LocalDateTime.now().minusHours(1), "VERSION_TASK_LOG");
            // This time the stale lock is replaced. The empty lock table afterwards shows that the
            // manager releases the lock it took.
            assertThat(versionTaskManager.run()).isTrue();
            assertThat(logRows(FORMAT_TASK)).isEqualTo(1);
            assertThat(logRows(PERM_INDEX_TASK)).isEqualTo(1);
            assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM VERSION_TASK_LOCK", Integer.class)).isZero();
        } finally {
            // Removes any lock a failed step left behind, then lets run execute and log the
            // deleted tasks again.
            jdbcTemplate.update("DELETE FROM VERSION_TASK_LOCK WHERE LOG_TABLE_NAME = ?", "VERSION_TASK_LOG");
            versionTaskManager.run();
        }
    }

    /**
     * Log rows for one task name: 0 while the task is pending, 1 once it has run.
     */
    private int logRows(String taskName) {
        return jdbcTemplate.queryForObject("SELECT count(*) FROM VERSION_TASK_LOG WHERE TASK_NAME = ?", Integer.class, taskName);
    }
}
