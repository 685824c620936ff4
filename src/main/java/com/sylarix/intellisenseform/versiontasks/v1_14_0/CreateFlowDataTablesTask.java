/*
 * Creates the SINOFORM_FLOW_READ and SINOFORM_FLOW_WRITE tables, each with an index on RECORDID.
 * run asks JdbcHelpers for the database product and picks one of two DDL arrays: the VARCHAR2 one
 * when the product matches oracle, dm or kingbase, the generic one otherwise. It hands that array
 * to JdbcTemplate.batchUpdate. The two arrays hold the same four statements in the same order and
 * differ only in column types. A RuntimeException raised anywhere in run is logged, not rethrown,
 * so run returns normally even when creation fails.
 */
package com.sylarix.intellisenseform.versiontasks.v1_14_0;

import com.sylarix.intellisenseform.versiontasks.helpers.JdbcHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.model.DatabaseProductionInfo;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Registers the class as a version task. The description string is metadata only; run never reads
 * it.
 */
@VersionTaskComponent(
        version = "1.14.0",
        description = "创建待办已办数据表，SINOFORM_FLOW_READ， SINOFORM_FLOW_WRITE"
)
public class CreateFlowDataTablesTask implements VersionTask {
    private static final Logger log = LoggerFactory.getLogger(CreateFlowDataTablesTask.class);
    /**
     * Executes the chosen DDL array as a single JDBC batch.
     */
    private final JdbcTemplate jdbcTemplate;
    /**
     * Supplies the database product that decides which DDL array runs.
     */
    private final JdbcHelpers jdbcHelpers;

    public CreateFlowDataTablesTask(JdbcTemplate jdbcTemplate, JdbcHelpers jdbcHelpers) {
        this.jdbcTemplate = jdbcTemplate;
        this.jdbcHelpers = jdbcHelpers;
    }


    /**
     * DDL for the products matched as Oracle-like, with VARCHAR2 throughout: TITLE is capped at
     * 1000 and WORKFLOWNAME at 300. Each CREATE INDEX comes after the CREATE TABLE it depends on.
     * Moving an index before its table would make that statement fail, and the whole run would end
     * in the catch block.
     */
    public static final String[] CREATE_FLOW_DATA_TABLE_SQLS_IN_ORACLE = {
            "CREATE TABLE SINOFORM_FLOW_READ(" +
                    "    ID            VARCHAR2(32)  NOT NULL PRIMARY KEY," +
                    "    FILETYPEID    VARCHAR2(50)," +
                    "    WORKFLOWID    VARCHAR2(50)," +
                    "    TITLE         VARCHAR2(1000)," +
                    "    WORKFLOWNAME  VARCHAR2(300)," +
                    "    RECORDID      VARCHAR2(32)," +
                    "    USER_ID        VARCHAR2(32)," +
                    "    DEPT_ID        VARCHAR2(50)," +
                    "    READTIME      VARCHAR2(30)," +
                    "    STATTAG       VARCHAR2(2)," +
                    "    FORMURL       VARCHAR2(200)," +
                    "    ATTR          VARCHAR2(100)," +
                    "    SYS_ID        VARCHAR2(50)" +
                    ")",
            "CREATE INDEX IDX_FLOW_READ_RECORDID ON SINOFORM_FLOW_READ (RECORDID)",
            "CREATE TABLE SINOFORM_FLOW_WRITE(" +
                    "    ID                 VARCHAR2(32)  NOT NULL PRIMARY KEY," +
                    "    WORKFLOWINFOID     VARCHAR2(32)," +
                    "    RECORDID           VARCHAR2(32)," +
                    "    TITLE              VARCHAR2(1000)," +
                    "    WORKFLOWID         VARCHAR2(50)," +
                    "    WORKFLOWNAME       VARCHAR2(300)," +
                    "    PREUSERNAME        VARCHAR2(100)," +
                    "    USER_ID             VARCHAR2(32)," +
                    "    RECEIVETIME        VARCHAR2(30)," +
                    "    STATTAG            VARCHAR2(2)," +
                    "    ATTR               VARCHAR2(100)," +
                    "    FORMURL            VARCHAR2(200)," +
                    "    LOGID              VARCHAR2(32)," +
                    "    SYS_ID             VARCHAR2(50)" +
                    ")",
            "CREATE INDEX IDX_FLOW_WRITE_RECORDID ON SINOFORM_FLOW_WRITE (RECORDID)"
    };

    /**
     * DDL for every other product. It uses VARCHAR, with unbounded text for WORKFLOWNAME and TITLE
     * in place of fixed lengths. Table names, index names and statement order match the
     * Oracle-like array, so either path creates the same objects.
     */
    public final static String[] CREATE_FLOW_DATA_TABLE_SQLS = {
            // read
            "CREATE TABLE SINOFORM_FLOW_READ(" +
                    "    ID            VARCHAR(32)  NOT NULL PRIMARY KEY," +
                    "    FILETYPEID    VARCHAR(50)," +
                    "    WORKFLOWID    VARCHAR(50)," +
                    "    WORKFLOWNAME       text," +
                    "    TITLE       text," +
                    "    RECORDID      VARCHAR(32)," +
                    "    USER_ID        VARCHAR(32)," +
                    "    DEPT_ID        VARCHAR(50)," +
                    "    READTIME      VARCHAR(30)," +
                    "    STATTAG       VARCHAR(2)," +
                    "    FORMURL       VARCHAR(200)," +
                    "    ATTR          VARCHAR(100)," +
                    "    SYS_ID        VARCHAR(50)" +
                    ")",
            "CREATE INDEX IDX_FLOW_READ_RECORDID ON SINOFORM_FLOW_READ (RECORDID)",
            // write
            "CREATE TABLE SINOFORM_FLOW_WRITE(" +
                    "    ID                 VARCHAR(32)  NOT NULL PRIMARY KEY," +
                    "    WORKFLOWINFOID     VARCHAR(32)," +
                    "    RECORDID           VARCHAR(32)," +
                    "    WORKFLOWID         VARCHAR(50)," +
                    "    WORKFLOWNAME       text," +
                    "    TITLE       text," +
                    "    PREUSERNAME        VARCHAR(100)," +
                    "    USER_ID             VARCHAR(32)," +
                    "    RECEIVETIME        VARCHAR(30)," +
                    "    STATTAG            VARCHAR(2)," +
                    "    ATTR               VARCHAR(100)," +
                    "    FORMURL            VARCHAR(200)," +
                    "    LOGID              VARCHAR(32)," +
                    "    SYS_ID             VARCHAR(50)" +
                    ")",
            "CREATE INDEX IDX_FLOW_WRITE_RECORDID ON SINOFORM_FLOW_WRITE (RECORDID)"
    };

    @Override
    public void run() {

        try {
            // The product is inferred on every run; this class keeps nothing between calls.
            DatabaseProductionInfo databaseProductionInfo = jdbcHelpers.inferDatabaseType();
            // One match among the three names is enough. For example, a product for which
            // match("kingbase") is true gets the VARCHAR2 statements, while a product matching
            // none of the three gets the generic array.
            boolean isOracle = Stream.of("oracle", "dm", "kingbase")
                    .anyMatch(databaseProductionInfo::match);
            // 判断数据库类型， 依据不同的数据库类型执行不同的SQL
            log.info("开始在 {} 数据库上自动创建 SINOFORM_FLOW_READ 与 SINOFORM_FLOW_WRITE 表结构",
                    databaseProductionInfo);
            if (isOracle) {
                // batchUpdate runs the four statements in array order. If any of them throws, the
                // success log below is skipped.
                jdbcTemplate.batchUpdate(CREATE_FLOW_DATA_TABLE_SQLS_IN_ORACLE);
            } else {
                jdbcTemplate.batchUpdate(CREATE_FLOW_DATA_TABLE_SQLS);
            }
            log.info("自动创建 SINOFORM_FLOW_READ 与 SINOFORM_FLOW_WRITE 表结构成功");

        } catch (RuntimeException e) {
            // Every RuntimeException ends here, including one from a table or index that already
            // exists. The stack trace is logged and run returns normally, so a second run on a
            // database that already has the tables leaves this error in the log.
            log.error("创建退回记录表失败，请自行检查是否已经存在 SINOFORM_FLOW_READ 与 SINOFORM_FLOW_WRITE 表",
                    e);
        }
    }
}
