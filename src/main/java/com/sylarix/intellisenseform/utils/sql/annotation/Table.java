/*
 * Gives a class the table name that ObjectToSqlHelpers.objToInsertSql puts after INSERT INTO;
 * without it that method throws.
 */
package com.sylarix.intellisenseform.utils.sql.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Table {
    String tableName();
}
