/*
 * Builds one two-column table model and checks the CREATE TABLE text that DdlUtils.toSql renders
 * for it under four database type names.
 */
package com.sylarix.versiontask.dao.impl.ddlutils;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.versiontask.dao.impl.ddlutils.model.DataType;
import com.sylarix.versiontask.dao.impl.ddlutils.model.Table;
import com.sylarix.versiontask.dao.impl.ddlutils.model.TableColumn;

import org.junit.jupiter.api.Test;

/**
 * Column types of the version tasks' own tables by database type.
 */
class DdlUtilsTest {

    @Test
    void theVersionTaskTablesGetVarchar2AndTimestampOnOracleLikeDatabases() {
        Table table = new Table("VERSION_TASK_LOCK", "锁");
        table.addColumns(TableColumn.builder().name("LOG_TABLE_NAME").isPrimaryKey(true).type(DataType.String).length(255).build(),
                TableColumn.builder().name("UPDATE_TIME").type(DataType.DateTime).build());
        // Oracle form: String becomes VARCHAR2, DateTime becomes TIMESTAMP, the key column gains
        // NOT NULL and the key follows as its own PRIMARY KEY clause.
        String oracle = "CREATE TABLE VERSION_TASK_LOCK(LOG_TABLE_NAME VARCHAR2(255) NOT NULL, UPDATE_TIME TIMESTAMP, PRIMARY KEY(LOG_TABLE_NAME))";
        assertThat(DdlUtils.toSql(table, "oracle")).isEqualTo(oracle);
        // DM, given in capitals, and kingbase both get exactly the Oracle text.
        assertThat(DdlUtils.toSql(table, "DM")).isEqualTo(oracle);
        assertThat(DdlUtils.toSql(table, "kingbase")).isEqualTo(oracle);
        // MySQL differs only in the two types: VARCHAR and DATETIME.
        assertThat(DdlUtils.toSql(table, "mysql"))
                .isEqualTo("CREATE TABLE VERSION_TASK_LOCK(LOG_TABLE_NAME VARCHAR(255) NOT NULL, UPDATE_TIME DATETIME, PRIMARY KEY(LOG_TABLE_NAME))");
    }
}
