/*
 * Pairs a version task bean with the version, description, order and database type declared on its
 * VersionTaskComponent annotation. It also exposes the parsed version and order for sorting, plus
 * a run hook.
 */
package com.sylarix.versiontask.model;

import com.github.zafarkhaja.semver.Version;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;
import com.sylarix.versiontask.util.VersionHelpers;

import org.springframework.util.ClassUtils;

/**
 * 版本任务项: 版本任务及其 {@link VersionTaskComponent} 上的声明
 */
public class VersionTaskItem {
    public final String version;
    public final String description;
    public final int order;
    /**
     * 适用的数据库类型, all 表示全部
     */
    public final String type;
    public final VersionTask task;

    private VersionTaskItem(String version, String description, int order, String type, VersionTask task) {
        this.version = version;
        this.description = description;
        this.order = order;
        this.type = type;
        this.task = task;
    }

    /**
     * 读取任务类(代理时取原始类)上的 {@link VersionTaskComponent}
     */
    public static VersionTaskItem from(VersionTask task) {
        // getUserClass strips a Spring proxy subclass so the annotation on the declared class is
        // found. Every task passed in must carry the annotation, otherwise component is null and
        // this line throws.
        VersionTaskComponent component = ClassUtils.getUserClass(task).getAnnotation(VersionTaskComponent.class);
        return new VersionTaskItem(component.version(), component.description(), component.order(), component.type(), task);
    }

    /**
     * 任务名称: 任务类的全名
     */
    public String getTaskName() {
        // Also uses the unproxied class, so the name is the same whether or not the bean is
        // proxied.
        return ClassUtils.getUserClass(task).getName();
    }

    public Version getParsedVersion() {
        // Parsed again on each call; nothing is cached.
        return VersionHelpers.parseVersion(version);
    }

    public int getOrder() {
        return order;
    }

    public void run() {
        task.run();
    }

    @Override
    public String toString() {
        return version + " " + getTaskName() + " (" + description + ")";
    }
}
