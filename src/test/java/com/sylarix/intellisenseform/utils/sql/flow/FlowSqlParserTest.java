/*
 * Checks FlowSqlParser.toFlowSql, which rewrites engine SQL on FLOW_READ and FLOW_WRITE into SQL
 * on the local SINOFORM_ tables. It upper-cases keywords and renames USERID and DEPTID with an
 * underscore. For inserts it keeps only the columns in the given list. The list form converts each
 * statement and keeps their order.
 */
package com.sylarix.intellisenseform.utils.sql.flow;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.core.model.FlowRead;
import com.sylarix.core.model.FlowWrite;
import com.sylarix.intellisenseform.utils.ObjectUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The engine's FLOW_READ/FLOW_WRITE statements as SyncFlowDataToLocalListener replays them on the
 * local SINOFORM_FLOW_READ/WRITE tables.
 */
class FlowSqlParserTest {

    /**
     * These are the column lists that inserts are filtered by. The assertions show READ keeps
     * DEPTID but not WORKFLOWINFOID, and WRITE the other way round.
     */
    private static final List<String> READ = ObjectUtil.getAllFieldNameUpper(FlowRead.class);
    private static final List<String> WRITE = ObjectUtil.getAllFieldNameUpper(FlowWrite.class);

    /**
     * An insert without ID gets one appended last, as 24 lower-case hex characters, which the
     * regex of the second assertion checks.
     */
    @Test
    void insertsKeepOnlyTheLocalColumnsWithTheirValuesAndGetAnId() {
        // WORKFLOWINFOID and WFLEVEID are dropped together with their values, and because ID is
        // already present no new one is added.
        assertThat(FlowSqlParser.toFlowSql("insert into FLOW_READ(ID,WORKFLOWINFOID,USERID,DEPTID,WFLEVEID,READTIME,ATTR) "
                + "values('r1','i1','u1','D1','approve','2026-01-01 10:00:00','intellisenseForm')", READ))
                .isEqualTo("INSERT INTO SINOFORM_FLOW_READ (ID, USER_ID, DEPT_ID, READTIME, ATTR) "
                        + "VALUES ('r1', 'u1', 'D1', '2026-01-01 10:00:00', 'intellisenseForm')");
        // the write columns differ: WORKFLOWINFOID and PREUSERNAME stay, DEPTID goes
        assertThat(FlowSqlParser.toFlowSql("insert into flow_write(workflowinfoid,deptid,userid,preusername) values('i1','D1','u1','张三')", WRITE))
                .matches("INSERT INTO SINOFORM_FLOW_WRITE \\(WORKFLOWINFOID, USER_ID, PREUSERNAME, ID\\) VALUES \\('i1', 'u1', '张三', '[0-9a-f]{24}'\\)");
    }

    @Test
    void deletesAndUpdatesAreRenamedAndOtherTablesLeftAlone() {
        // Only inserts are filtered. The delete keeps FILETYPEID and DEPT_ID although WRITE is
        // passed, and FLOW_WFLOG keeps its name while USERID inside it is still renamed.
        assertThat(FlowSqlParser.toFlowSql(List.of(
                        "delete from FLOW_READ where FILETYPEID='w1' and DEPTID='D1' and USERID='u1'",
                        "update flow_write set STATTAG='0' where WORKFLOWINFOID='i1'",
                        "update FLOW_WFLOG set USERID='u2' where LOGID='l1'"), WRITE))
                .containsExactly("DELETE FROM SINOFORM_FLOW_READ WHERE FILETYPEID = 'w1' AND DEPT_ID = 'D1' AND USER_ID = 'u1'",
                        "UPDATE SINOFORM_FLOW_WRITE SET STATTAG = '0' WHERE WORKFLOWINFOID = 'i1'",
                        "UPDATE FLOW_WFLOG SET USER_ID = 'u2' WHERE LOGID = 'l1'");
    }
}
