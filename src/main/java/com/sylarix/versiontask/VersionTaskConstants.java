package com.sylarix.versiontask;

/**
 * VersionTaskConstants
 *
 * @description VersionTask框架使用到的一些常量配置
 */

public class VersionTaskConstants {

    /**
     * 分布式事务锁的锁表名称
     */
    public static final String VERSION_TASK_LOCK_TABLE_NAME = "VERSION_TASK_LOCK";

    /**
     * VersionTask日志表名称
     */
    public static final String VERSION_TASK_LOG_TABLE_NAME = "VERSION_TASK_LOG";

    /**
     * VersionTask日志表名称的最大长度
     */
    public static final int VERSION_TASK_LOG_TABLE_NAME_MAX_LENGTH = 255;

    /**
     * 分布式事务锁的最大激活时常 30分钟
     */
    public static final int LOCK_MAX_ACTIVE = 30 * 60;

}
