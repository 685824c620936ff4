/*
 * Stores version-task state through a JdbcTemplate. It creates the lock table and per-module log
 * tables from Table models rendered by DdlUtils. It implements a global lock as a row in
 * VERSION_TASK_LOCK keyed by the log table name, and it records and counts executed tasks in the
 * log table. The table creation methods must run before the lock and log methods, since those
 * query the tables directly. The configured database type picks Oracle-style DDL and the timestamp
 * parameter type for lock rows. Lock methods report failures as false, while the log methods let
 * JDBC exceptions reach the caller.
 */
package com.sylarix.versiontask.dao.impl;

import com.sylarix.versiontask.config.VersionTaskSetting;
import com.sylarix.versiontask.dao.VersionTaskRepository;
import com.sylarix.versiontask.dao.impl.ddlutils.DdlUtils;
import com.sylarix.versiontask.dao.impl.ddlutils.mapper.DataTypeMapperGenerator;
import com.sylarix.versiontask.dao.impl.ddlutils.model.DataType;
import com.sylarix.versiontask.dao.impl.ddlutils.model.Table;
import com.sylarix.versiontask.dao.impl.ddlutils.model.TableColumn;
import com.sylarix.versiontask.model.VersionTaskItem;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class VersionTaskRepositoryImpl implements VersionTaskRepository {
    private static final Logger log = LoggerFactory.getLogger(VersionTaskRepositoryImpl.class);

    private final JdbcTemplate jdbcTemplate;
    private final VersionTaskSetting versionTaskSetting;

    public VersionTaskRepositoryImpl(
        JdbcTemplate jdbcTemplate,
        VersionTaskSetting versionTaskSetting
    ) {
        this.jdbcTemplate = jdbcTemplate;
        this.versionTaskSetting = versionTaskSetting;
    }

    /**
     * 判断表是否存在
     * @param tableName 表名
     * @return true：表存在；false：表不存在
     */
    public boolean isExistsTable(String tableName) {
        // Probes existence by running a count over the table; any exception, including a
        // connection failure or a bad name, is read as a missing table.
        String sql = "select count(*) from " + tableName;

        try {
            jdbcTemplate.execute(sql);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 创建表
     */
    public boolean createTable(Table table) {
        String tableName = table.name;

        // An existing table is kept as it is, so a changed column definition is never applied to
        // it.
        if (isExistsTable(tableName)) {
            return true;
        }

        String sql = DdlUtils.toSql(table, versionTaskSetting.getDataBaseType());

        try {
            jdbcTemplate.execute(sql);
            log.info("自动创建{}表{}", table.description, table.name);
        } catch (Throwable e) {
            // If creation fails, for example because the table appeared after the check above, the
            // result depends on whether the table exists now.
            return isExistsTable(tableName);
        }

        return true;
    }

    /**
     * 创建版本任务锁保存使用的表<br>
     *
     * 表名：VERSION_TASK_LOCK<br>
     * - LOG_TABLE_NAME：主键、字符串（长度255）、不为空。版本任务日志表名称、用来区分多个模块的版本任务。<br>
     * - UPDATE_TIME：日期。添加锁定的时间。<br>
     */
    @Override
    public boolean createVersionTaskLockTable() {
        // 构建表结构数据
        Table table = new Table("VERSION_TASK_LOCK", "版本任务模块的全局锁");
        // LOG_TABLE_NAME is the primary key, so at most one lock row per module can exist;
        // tryAddLock relies on this so that its insert fails while the lock is held.
        table.addColumn(
            TableColumn.builder()
                .name("LOG_TABLE_NAME")
                .description("版本任务日志表名称，用来区分多个模块的版本任务")
                .isPrimaryKey(true)
                .type(DataType.String)
                .length(255)
                .build()
        );
        table.addColumn(
            TableColumn.builder()
                .name("UPDATE_TIME")
                .description("添加锁定的时间")
                .type(DataType.DateTime)
                .build()
        );

        return createTable(table);
    }

    /**
     * 创建版本任务执行日志使用的表
     *
     * @param logTableName 版本任务日志表名称
     */
    @Override
    public boolean createVersionTaskLogTable(String logTableName) {
        // 构建表结构数据
        Table table = new Table(logTableName, "版本任务执行日志表");
        // VERSION and TASK_NAME are NOT NULL; getVersionTaskRunnable counts rows by this pair,
        // though no unique constraint covers it.
        table.addColumns(
            TableColumn.builder()
                .name("ID")
                .description("主键")
                .type(DataType.String)
                .length(32)
                .isPrimaryKey(true)
                .build(),
            TableColumn.builder()
                .name("VERSION")
                .description("任务所属的版本")
                .type(DataType.String)
                .length(64)
                .isNotNull(true)
                .build(),
            TableColumn.builder()
                .name("TASK_NAME")
                .description("任务名称")
                .type(DataType.String)
                .length(1024)
                .isNotNull(true)
                .build(),
            TableColumn.builder()
                .name("DESCRIPTION")
                .description("任务描述")
                .type(DataType.String)
                .length(1024)
                .build(),
            TableColumn.builder()
                .name("UPDATE_TIME")
                .description("任务完成时间")
                .type(DataType.DateTime)
                .build()
        );

        return createTable(table);
    }

    /**
     * 尝试添加一个全局锁来锁定该模块的版本任务执行
     */
    @Override
    public boolean tryAddLock(String logTableName) {
        String sql = String.format("insert into %s(LOG_TABLE_NAME, UPDATE_TIME) values(?, ?)", "VERSION_TASK_LOCK");

        // A duplicate-key error, meaning the row is already held, or any other failure yields
        // false; a successful insert means this caller now holds the lock.
        try {
            // Oracle-like databases get a java.sql.Timestamp and the others get a LocalDateTime,
            // both taken from the current time.
            if (DataTypeMapperGenerator.isOracle(versionTaskSetting.getDataBaseType())) {
                jdbcTemplate.update(sql, logTableName, new Timestamp(System.currentTimeMillis()));
            } else {
                jdbcTemplate.update(sql, logTableName, LocalDateTime.now());
            }
        } catch (Throwable e) {
            return false;
        }

        return true;
    }

    /**
     * 判断锁是否过期
     */
    protected boolean isLockOverdue(String logTableName, long lockMaxActive) {
        // A non-positive maximum age disables expiry, so such a lock is never considered overdue.
        if (lockMaxActive <= 0) {
            return false;
        }

        try {
            LocalDateTime lockCreateTime = jdbcTemplate.queryForObject(
                "SELECT UPDATE_TIME FROM VERSION_TASK_LOCK WHERE LOG_TABLE_NAME = ?",
                (resultSet, rowNum) -> resultSet.getTimestamp(1).toLocalDateTime(),
                logTableName
            );

            if (lockCreateTime == null) {
                return true;
            }

            // Overdue means older than lockMaxActive seconds. With 600 and a lock written at
            // 10:00, a check at 10:15 compares 10:05 against 10:00 and returns true, while a check
            // at 10:08 compares 09:58 and returns false.
            return LocalDateTime.now().minusSeconds(lockMaxActive).isAfter(lockCreateTime);
        } catch (EmptyResultDataAccessException e) {
            // A missing lock row counts as overdue, so the caller goes on to the delete, which
            // then removes nothing.
            return true;
        } catch (RuntimeException e) {
            // Other query failures keep the lock by answering not overdue.
            return false;
        }
    }

    /**
     * 尝试释放一个超期的全局锁
     */
    @Override
    public boolean tryReleaseOverdueLock(String logTableName, long lockMaxActive) {
        // The release runs only when the lock is overdue. The delete repeats the expiry condition,
        // so a lock acquired again after the check is kept.
        if (!isLockOverdue(logTableName, lockMaxActive)) {
            return false;
        }

        String sql = String.format("DELETE FROM %s WHERE LOG_TABLE_NAME = ? AND UPDATE_TIME < ?", "VERSION_TASK_LOCK");
        // The cutoff is computed again here, slightly later than in the check, and it is bound as
        // a Timestamp on Oracle-like databases.
        LocalDateTime overdueBefore = LocalDateTime.now().minusSeconds(lockMaxActive);
        try {
            if (DataTypeMapperGenerator.isOracle(versionTaskSetting.getDataBaseType())) {
                jdbcTemplate.update(sql, logTableName, Timestamp.valueOf(overdueBefore));
            } else {
                jdbcTemplate.update(sql, logTableName, overdueBefore);
            }
        } catch (Throwable e) {
            return false;
        }
        // True means the delete ran without error, not that a row was removed.
        return true;
    }

    /**
     * 尝试释放一个全局锁
     */
    @Override
    public boolean tryReleaseLock(String logTableName) {
        // The row is deleted no matter who inserted it, and true is returned even when no row
        // matched.
        String sql = String.format("DELETE FROM %s WHERE LOG_TABLE_NAME = ?", "VERSION_TASK_LOCK");
        try {
            jdbcTemplate.update(sql, logTableName);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * 保存一个版本任务执行成功日志
     */
    @Override
    public boolean saveVersionTaskLog(String logTableName, VersionTaskItem versionTaskItem) {
        // Hyphens are stripped so the UUID is 32 characters, matching the ID column length.
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        String sql = String.format(
            "INSERT INTO %s(ID, VERSION, TASK_NAME, DESCRIPTION, UPDATE_TIME) VALUES(?, ?, ?, ?, ?)",
            logTableName
        );
        // Exceptions from the insert are not caught here; a missing table or a constraint
        // violation reaches the caller.
        int result = jdbcTemplate.update(
            sql,
            id,
            versionTaskItem.version,
            versionTaskItem.getTaskName(),
            versionTaskItem.description,
            new Timestamp(System.currentTimeMillis())
        );

        // Success requires exactly one affected row.
        return result == 1;
    }

    /**
     * 查询当前版本任务项是否已有执行记录，有记录时返回true
     *
     * @param logTableName 版本任务日志表名称
     * @param version      版本号
     * @param taskName     任务名称
     */
    @Override
    public boolean getVersionTaskRunnable(String logTableName, String version, String taskName) {
        String sql = String.format(
            "SELECT count(*) FROM %s WHERE VERSION = ? AND TASK_NAME = ?",
            logTableName
        );
        Integer result = jdbcTemplate.queryForObject(
            sql,
            Integer.class,
            version,
            taskName
        );

        // Returns true when at least one log row matches, meaning the task has already run; a null
        // count is treated as none.
        return (result != null && result >= 1);
    }
}
