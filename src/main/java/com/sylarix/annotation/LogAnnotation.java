/*
 * Marks methods with an operation name and type for logging; runtime retention lets the marks be
 * read by reflection, and opType defaults to QUERY when it is omitted.
 */
package com.sylarix.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})  //注解能放在哪些位置上
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface LogAnnotation {

	/**
	 * 日志的操作名称
	 * @return
	 */
    String opName();
    /**
     * 日志的操作类型
     * @return
     */
    OpType opType() default OpType.QUERY;
    /**
     * 已废弃
     * @return
     */
    @Deprecated
    String value() default "";
}
