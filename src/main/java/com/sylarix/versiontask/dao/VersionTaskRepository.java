package com.sylarix.versiontask.dao;

import com.sylarix.versiontask.model.VersionTaskItem;

/**
 * 版本任务仓库，提供系统表创建和版本任务增删查的对外操作
 *
 */
public interface VersionTaskRepository {
    /**
     * 创建版本任务锁保存使用的表
     */
    boolean createVersionTaskLockTable();

    /**
     * 创建版本任务执行日志使用的表
     *
     * @param logTableName 保存版本任务日志的表名
     */
    boolean createVersionTaskLogTable(String logTableName);

    /**
     * 尝试添加一个全局锁来锁定该模块的版本任务执行
     *
     * @param logTableName 保存版本任务日志的表名
     */
    boolean tryAddLock(String logTableName);

    /**
     * 尝试释放一个超期的全局锁
     *
     * @param logTableName 保存版本任务日志的表名
     * @param lockMaxActive 锁的最长存活时间
     */
    boolean tryReleaseOverdueLock(String logTableName, long lockMaxActive);

    /**
     * 尝试释放一个全局锁
     *
     * @param logTableName 保存版本任务日志的表名
     */
    boolean tryReleaseLock(String logTableName);

    /**
     * 保存一个版本任务执行成功日志
     *
     * @param logTableName      保存版本任务日志的表名
     * @param versionTaskItem 版本任务项
     */
    boolean saveVersionTaskLog(String logTableName, VersionTaskItem versionTaskItem);

    /**
     * 查询当前版本任务项是否已有执行记录，有记录时返回true
     *
     * @param logTableName 保存版本任务日志的表名
     * @param version      版本号
     * @param taskName     任务名称
     */
    boolean getVersionTaskRunnable(String logTableName, String version, String taskName);
}
