/*
 * Selects and runs the pending database version tasks, guarded by a row-based lock keyed by the
 * log table name. It collects VersionTask beans marked with VersionTaskComponent and keeps those
 * whose version lies between the configured initial and current versions and whose database type
 * matches. It drops those flagged by the log-table lookup and sorts the rest. run creates the
 * tables, lists the tasks, takes the lock, executes each task and records it, then releases the
 * lock in a finally block.
 */
package com.sylarix.versiontask.manager;

import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.config.VersionTaskSetting;
import com.sylarix.versiontask.dao.VersionTaskRepository;
import com.sylarix.versiontask.model.DataBaseType;
import com.sylarix.versiontask.model.VersionTaskItem;
import com.sylarix.versiontask.task.VersionTask;
import com.sylarix.versiontask.util.VersionHelpers;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Component
public class VersionTaskManager {
    private static final Logger log = LoggerFactory.getLogger(VersionTaskManager.class);

    private final VersionTaskRepository versionTaskRepository;
    private final VersionTaskSetting versionTaskSetting;
    private final ApplicationContext applicationContext;

    @Autowired
    public VersionTaskManager(VersionTaskRepository versionTaskRepository
            , VersionTaskSetting versionTaskSetting
            , ApplicationContext applicationContext) {
        this.versionTaskRepository = versionTaskRepository;
        this.versionTaskSetting = versionTaskSetting;
        this.applicationContext = applicationContext;
    }

    /**
     * Returns false only when a task or its log write throws. An empty task list and a failed lock
     * both return true, so the result does not show whether anything ran.
     */
    public boolean run() {
        // 1.初始化表
        init();
        // 2.检查是否有需要执行的版本任务，若没有版本任务，直接退出
        List<VersionTaskItem> versionTaskItems = getVersionTaskList();
        if (versionTaskItems.size() == 0) { // 没有要执行的任务，直接退出
            log.info("没有需要执行的版本更新任务");
            return true;
        }
        // 3.在数据库表中加锁，若加锁失败，直接退出
        if (!addLock()) {
            log.info("加锁失败，忽略本次升级");
            return true;
        }
        // 4.执行版本任务
        log.info("即将执行以下版本任务：\n{}"
                , versionTaskItems.stream().map(VersionTaskItem::toString).collect(Collectors.joining("\n")));
        // Tasks run one after another in sorted order, and the first exception stops the remaining
        // ones. Log rows already saved for earlier tasks are not undone here.
        try {
            versionTaskItems.forEach(this::runTask);
        } catch (Exception e) {
            log.error("执行版本任务失败", e);
            return false;
        } finally {
            // 5.在数据库解锁
            releaseLock();
        }

        log.info("本次版本升级任务执行完成");
        return true;
    }


    /**
     * Runs before the task list is built because the filtering there queries the log table named
     * in the settings.
     */
    private void init() {
        versionTaskRepository.createVersionTaskLockTable();
        versionTaskRepository.createVersionTaskLogTable(versionTaskSetting.getLogTableName());
    }

    public List<VersionTaskItem> getVersionTaskList() {
        Map<String, VersionTask> versionTaskBeanMap = applicationContext.getBeansOfType(VersionTask.class);
        // getUserClass looks past Spring proxy subclasses so the annotation on the declared class
        // is found. The final sort by parsed version, then by order, gives a fixed execution order
        // even though the stream runs in parallel.
        return versionTaskBeanMap.values()
                .stream()
                .parallel()
                .filter(bean -> ClassUtils.getUserClass(bean).isAnnotationPresent(VersionTaskComponent.class))
                .map(VersionTaskItem::from)
                .filter(versionTaskItem -> matchVersionRange(versionTaskItem.version) && matchDatabaseType(versionTaskItem.type))  //匹配版本范围和数据库类型
                .filter(this::isNonRunTask) // 判断版本任务没有执行成功过
                .sorted(Comparator.comparing(VersionTaskItem::getParsedVersion)
                        .thenComparingInt(VersionTaskItem::getOrder))
                .collect(Collectors.toList());
    }


    private boolean matchVersionRange(String version) {
        return VersionHelpers.matchVersionRange(version
                , versionTaskSetting.getInitialVersion()
                , versionTaskSetting.getCurrentVersion());
    }

    /**
     * A null type or TYPE_ALL matches any configured database. Otherwise equals is case-sensitive,
     * so a task typed "MySQL" is skipped when the setting is "mysql".
     */
    private boolean matchDatabaseType(String dbType) {
        return dbType == null
                || dbType.equals(DataBaseType.TYPE_ALL)
                || dbType.equals(versionTaskSetting.getDataBaseType());
    }

    /**
     * Keeps an item only when getVersionTaskRunnable returns false for its version and task name
     * in the log table.
     */
    private boolean isNonRunTask(VersionTaskItem versionTaskItem) {
        String versionLogTableName = versionTaskSetting.getLogTableName();
        return !versionTaskRepository.getVersionTaskRunnable(versionLogTableName
                , versionTaskItem.version
                , versionTaskItem.getTaskName());
    }

    /**
     * The log row is saved only after run returns normally, so a task that throws gets no log
     * entry.
     */
    private void runTask(VersionTaskItem versionTaskItem) {
        String versionLogTableName = versionTaskSetting.getLogTableName();

        // 执行版本任务
        versionTaskItem.run();
        // 添加版本日志
        versionTaskRepository.saveVersionTaskLog(versionLogTableName, versionTaskItem);
    }

    /**
     * 加锁（提高并发集群下， 执行一次）
     */
    protected boolean addLock() {
        String logTableName = versionTaskSetting.getLogTableName();
        long lockMaxActive = versionTaskSetting.getLockMaxActive();
        // If the first attempt fails, an overdue lock older than lockMaxActive is released and one
        // more attempt is made. If the release fails, the retry is skipped by short-circuiting.
        if (!versionTaskRepository.tryAddLock(logTableName)) {
            if (!versionTaskRepository.tryReleaseOverdueLock(logTableName, lockMaxActive)
                    || !versionTaskRepository.tryAddLock(logTableName)) {
                log.warn("没有获取到锁，可能其他相同应用正在执行数据库版本升级任务，跳过本次版本更新");
                return false;
            }
        }
        return true;
    }

    private void releaseLock() {
        // A failed release is only logged, not thrown, so run's result is unchanged. The lock row
        // stays until a later addLock clears it as overdue.
        if (!versionTaskRepository.tryReleaseLock(versionTaskSetting.getLogTableName())) {
            log.error("释放锁失败，为了保证下一次数据库版本升级任务能正常执行，请手动释放锁");
            log.error("请登录数据库，手动执行删除语句：delete from VERSION_TASK_LOCK where LOG_TABLE_NAME='" + versionTaskSetting.getLogTableName() + "'");
        }
    }

}
