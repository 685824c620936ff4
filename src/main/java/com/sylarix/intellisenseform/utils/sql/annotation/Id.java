/*
 * Marks a field for ObjectToSqlHelpers.getFieldValue; with uuid true, a null value there is
 * replaced by a generated hyphen-free UUID.
 */
package com.sylarix.intellisenseform.utils.sql.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Id {
    /**
     * 是否需要生成UUID
     */
    boolean uuid();
}
