/*
 * Creates the SINO_FORM_SEND_BACK_RECORDS table with indexes on RECORD_ID and FLOW_INSTANCE_ID.
 * run infers the database product through JdbcHelpers. It sends the VARCHAR2 statements when the
 * product matches oracle, dm or kingbase, and the generic statements otherwise, as one
 * JdbcTemplate batch. Any RuntimeException is logged and swallowed, so run returns normally
 * whether or not the table was created.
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
 * Registers the class as a version task; run does not read the description.
 */
@VersionTaskComponent(
        version = "1.14.0",
        description = "创建退回记录表"
)
public class CreateSendBackRecordTableTask implements VersionTask {
    private static final Logger log = LoggerFactory.getLogger(CreateSendBackRecordTableTask.class);
    private final JdbcTemplate jdbcTemplate;
    private final JdbcHelpers jdbcHelpers;

    public CreateSendBackRecordTableTask(JdbcTemplate jdbcTemplate, JdbcHelpers jdbcHelpers) {
        this.jdbcTemplate = jdbcTemplate;
        this.jdbcHelpers = jdbcHelpers;
    }


    /**
     * Oracle-like DDL. SEND_BACK_TIME is stored as VARCHAR2(20) text and READED as INT, so code
     * reading these columns sees different types than on the generic path. The two indexes follow
     * the table they depend on.
     */
    public static final String[] CREATE_SINO_FORM_SEND_BACK_RECORDS_IN_ORACLE = {
            "CREATE TABLE SINO_FORM_SEND_BACK_RECORDS(" +
                    "    ID               VARCHAR2(32) PRIMARY KEY," +
                    "    FROM_USER        VARCHAR2(100)," +
                    "    FROM_USER_ID     VARCHAR2(50)," +
                    "    TO_USER          VARCHAR2(100)," +
                    "    TO_USER_ID       VARCHAR2(50)," +
                    "    SEND_BACK_TIME   VARCHAR2(20)," +
                    "    REASON           VARCHAR2(1000)," +
                    "    RECORD_ID        VARCHAR2(50)," +
                    "    FLOW_INSTANCE_ID VARCHAR2(50)," +
                    "    FROM_NODE        VARCHAR2(200)," +
                    "    FROM_NODE_ID     VARCHAR2(50)," +
                    "    TO_NODE          VARCHAR2(200)," +
                    "    TO_NODE_ID       VARCHAR2(50)," +
                    "    READED           INT" +
                    ")",
            "CREATE INDEX IDX_BACK_RECORD_ID ON SINO_FORM_SEND_BACK_RECORDS (RECORD_ID)",
            "CREATE INDEX IDX_BACK_FLOW_INSTANCE_ID ON SINO_FORM_SEND_BACK_RECORDS (FLOW_INSTANCE_ID)"
    };

    /**
     * DDL for all other products. Here SEND_BACK_TIME is DATETIME and READED is TINYINT(1), and
     * the primary key is declared at table level. Names and statement order match the Oracle-like
     * array.
     */
    public final static String[] CREATE_SINO_FORM_SEND_BACK_RECORDS_SQLS = {
            "CREATE TABLE SINO_FORM_SEND_BACK_RECORDS(" +
                    "    ID               VARCHAR(32)   NOT NULL," +
                    "    FROM_USER        VARCHAR(100)  NULL," +
                    "    FROM_USER_ID     VARCHAR(50)   NULL," +
                    "    TO_USER          VARCHAR(100)  NULL," +
                    "    TO_USER_ID       VARCHAR(50)   NULL," +
                    "    SEND_BACK_TIME   DATETIME      NULL," +
                    "    REASON           VARCHAR(1000) NULL," +
                    "    RECORD_ID        VARCHAR(50)   NULL," +
                    "    FLOW_INSTANCE_ID VARCHAR(50)   NULL," +
                    "    FROM_NODE        VARCHAR(200)  NULL," +
                    "    FROM_NODE_ID     VARCHAR(50)   NULL," +
                    "    TO_NODE          VARCHAR(200)  NULL," +
                    "    TO_NODE_ID       VARCHAR(50)   NULL," +
                    "    READED           TINYINT(1)    NULL," +
                    "    PRIMARY KEY (ID)" +
                    ")",
            "CREATE INDEX IDX_BACK_RECORD_ID ON SINO_FORM_SEND_BACK_RECORDS (RECORD_ID)",
            "CREATE INDEX IDX_BACK_FLOW_INSTANCE_ID ON SINO_FORM_SEND_BACK_RECORDS (FLOW_INSTANCE_ID)"
    };

    @Override
    public void run() {

        try {
            DatabaseProductionInfo databaseProductionInfo = jdbcHelpers.inferDatabaseType();
            // Selects the Oracle-like array when any of the three names matches the inferred
            // product; every other product falls through to the generic array.
            boolean isOracle = Stream.of("oracle", "dm", "kingbase")
                    .anyMatch(databaseProductionInfo::match);
            // 判断数据库类型， 依据不同的数据库类型执行不同的SQL
            log.info("开始在 {} 数据库上自动创建 SINO_FORM_SEND_BACK_RECORDS 表结构",
                    databaseProductionInfo);
            if (isOracle) {
                // The three statements run in array order. A failure at any of them skips the
                // success log.
                jdbcTemplate.batchUpdate(CREATE_SINO_FORM_SEND_BACK_RECORDS_IN_ORACLE);
            } else {
                jdbcTemplate.batchUpdate(CREATE_SINO_FORM_SEND_BACK_RECORDS_SQLS);
            }
            log.info("自动创建 SINO_FORM_SEND_BACK_RECORDS 表结构成功");

        } catch (RuntimeException e) {
            // Catches every RuntimeException, including one from an already existing table. It
            // logs the stack trace and does not rethrow, so a repeated run leaves this error in
            // the log and still returns.
            log.error("创建退回记录表失败，请自行检查是否已经存在 SINO_FORM_SEND_BACK_RECORDS 表",
                    e);
        }
    }
}
