/*
 * Creates the SINOFORM_DATA_PERM table and its index in one JDBC batch, choosing between two DDL
 * sets after asking JdbcHelpers for the database type. On Oracle-style products the ID column has
 * no auto-increment, so a sequence and a before-insert trigger fill it; on the others ID uses
 * AUTO_INCREMENT. A failure is logged rather than rethrown, so running the task against a database
 * that already has the table only logs an error.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0;

import com.sylarix.intellisenseform.versiontasks.helpers.JdbcHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.model.DatabaseProductionInfo;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;

import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;

@VersionTaskComponent(version = "1.12.0", description = "创建数据权限表的任务")
@Slf4j
public class CreateDataPermTableTask implements VersionTask {

    private final JdbcTemplate jdbcTemplate;
    private final JdbcHelpers jdbcHelpers;

    public CreateDataPermTableTask(JdbcTemplate jdbcTemplate, JdbcHelpers jdbcHelpers) {
        this.jdbcTemplate = jdbcTemplate;
        this.jdbcHelpers = jdbcHelpers;
    }

    /**
     * Statement order matters: the index needs the table, and the trigger reads
     * SEQ_SINOFORM_DATA_PERM.nextval into the new row's ID, so the sequence must exist first.
     */
    public static final String[] CREATE_DATA_PERM_TABLE_SQLS_IN_ORACLE = {
            "CREATE TABLE SINOFORM_DATA_PERM (ID INT PRIMARY KEY,DATA_ID VARCHAR2(32) ,SUBJECT_TYPE VARCHAR2(32) ,FORMDESIGN_ID VARCHAR2(32) ,SUBJECT_ID VARCHAR2(32))",
            "CREATE INDEX IDX_SINOFORM_DATA_PERM ON SINOFORM_DATA_PERM (SUBJECT_ID, DATA_ID)",
            "CREATE SEQUENCE SEQ_SINOFORM_DATA_PERM INCREMENT BY 1 START WITH 1 NOMAXVALUE NOCYCLE",
            "create or replace trigger SINOFORM_DATA_PERM_TRG_RBI before insert on SINOFORM_DATA_PERM for each row begin select SEQ_SINOFORM_DATA_PERM.nextval into:new.ID from dual; end;"
    };

    public static final String[] CREATE_DATA_PERM_TABLE_SQLS = {
            "CREATE TABLE SINOFORM_DATA_PERM  (ID int(11) NOT NULL AUTO_INCREMENT,DATA_ID varchar(32),FORMDESIGN_ID varchar(32),SUBJECT_TYPE varchar(32),SUBJECT_ID varchar(32),PRIMARY KEY (ID))",
            "CREATE INDEX IDX_SINOFORM_DATA_PERM ON SINOFORM_DATA_PERM (SUBJECT_ID, DATA_ID)"
    };

    @Override
    public void run() {
        try {
            DatabaseProductionInfo databaseProductionInfo = jdbcHelpers.inferDatabaseType();
            // Any product matching "oracle", "dm" or "kingbase" gets the Oracle-style DDL; every
            // other product gets the AUTO_INCREMENT set.
            boolean isOracle = Stream.of("oracle", "dm", "kingbase")
                    .anyMatch(databaseProductionInfo::match);
            log.info("开始在 {} 数据库上自动创建 SINOFORM_DATA_PERM 表结构", databaseProductionInfo);
            if (isOracle) {
                jdbcTemplate.batchUpdate(CREATE_DATA_PERM_TABLE_SQLS_IN_ORACLE);
            } else {
                jdbcTemplate.batchUpdate(CREATE_DATA_PERM_TABLE_SQLS);
            }
            log.info("自动创建 SINOFORM_DATA_PERM 表结构成功");
        } catch (RuntimeException e) {
            // Spring's DataAccessException is a RuntimeException, so a failed batch ends up here
            // and run() returns normally instead of stopping the caller.
            log.error("创建数据权限表失败，请自行检查是否已经存在 SINOFORM_DATA_PERM 表", e);
        }
    }
}
