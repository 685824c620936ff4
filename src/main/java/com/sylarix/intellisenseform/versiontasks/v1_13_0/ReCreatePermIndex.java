/*
 * Drops and recreates the index IDX_SINOFORM_DATA_PERM on SINOFORM_DATA_PERM (SUBJECT_ID) as a
 * 1.13.0 version task. It chooses the DROP INDEX syntax by the detected database type. Oracle, DM
 * and Kingbase get a plain DROP INDEX, and every other database gets the form that names the table
 * with ON.
 */
package com.sylarix.intellisenseform.versiontasks.v1_13_0;

import com.sylarix.intellisenseform.versiontasks.helpers.JdbcHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.model.DatabaseProductionInfo;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

@VersionTaskComponent(version = "1.13.0",description = "重建权限表索引IDX_SINOFORM_DATA_PERM")
public class ReCreatePermIndex implements VersionTask {

    private static final Logger log=LoggerFactory.getLogger(ReCreatePermIndex.class);

    /**
     * Each array puts the drop before the create, because the new index reuses the old name.
     */
    public static final String[] reCreateIndexSql = {
            "DROP INDEX IDX_SINOFORM_DATA_PERM ON SINOFORM_DATA_PERM",
            "CREATE INDEX IDX_SINOFORM_DATA_PERM ON SINOFORM_DATA_PERM (SUBJECT_ID)"
    };
    public static final String[] reCreateIndexSql_oracle = {
            "DROP INDEX IDX_SINOFORM_DATA_PERM",
            "CREATE INDEX IDX_SINOFORM_DATA_PERM ON SINOFORM_DATA_PERM (SUBJECT_ID)"
    };

    private final JdbcTemplate jdbcTemplate;
    private final JdbcHelpers jdbcHelpers;

    public ReCreatePermIndex(JdbcTemplate jdbcTemplate,
                             JdbcHelpers jdbcHelpers
    ) {
        this.jdbcTemplate = jdbcTemplate;
        this.jdbcHelpers = jdbcHelpers;
    }

    @Override
    public void run() {
        try{
            DatabaseProductionInfo databaseProductionInfo = jdbcHelpers.inferDatabaseType();
            // oracle, DM, 人大金仓创建索引脚本相同
            boolean isOracle = Stream.of("oracle","dm","kingbase")
                    .anyMatch(databaseProductionInfo::match);
            // The detected type is tested with match against each of the three names, and any hit
            // selects the Oracle-style script.
            if(isOracle){
                // batchUpdate sends both statements of the chosen array together, in array order.
                jdbcTemplate.batchUpdate(reCreateIndexSql_oracle);
            }else {
                jdbcTemplate.batchUpdate(reCreateIndexSql);
            }
            log.info("重建权限表索引IDX_SINOFORM_DATA_PERM 成功");
        }catch (Exception e){
            // Any exception is logged as a warning without its stack trace, and run returns
            // normally instead of throwing.
            log.warn("重建索引失败, 不影响正常使用");
        }

    }
}
