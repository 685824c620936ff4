package com.sylarix.versiontask.task;

/**
 * 数据库版本任务，用于在当前应用升级之前修改相关数据库
 */
public interface VersionTask {

    /**
     * 执行版本任务
     */
    void run();
}
