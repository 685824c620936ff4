package com.sylarix.versiontask.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * @description 初始化Task
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Component
@Documented
public @interface VersionTaskComponent {

    /**
     * 版本号
     * 例如：1.12.1
     *
     * @return 版本号
     */
    String version();

    /**
     * 版本描述
     * 例如：羊背草管理
     *
     * @return 版本描述
     */
    String description();


    /**
     * 同版本下，任务的执行顺序
     * 默认使用最大值
     *
     * @return 执行顺序
     */
    int order() default Integer.MAX_VALUE;


    /**
     * 任务类型
     * 默认值 all
     *
     * @return 任务类型
     */
    String type() default "all";

}
