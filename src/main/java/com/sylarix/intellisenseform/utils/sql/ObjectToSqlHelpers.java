/*
 * Builds SQL text from a plain object by reflection: the class's Table annotation gives the table
 * name, and its declared fields give column names, ? placeholders and values. Every field-walking
 * method skips a field named __$lineHits$__ in the same way, so names, placeholders and values
 * come out with the same count. getFieldValue also fills a null Id field that asks for a UUID and
 * writes it back into the object, so reading values changes the object.
 */
package com.sylarix.intellisenseform.utils.sql;

import com.sylarix.intellisenseform.utils.ObjectUtil;
import com.sylarix.intellisenseform.utils.sql.annotation.Id;
import com.sylarix.intellisenseform.utils.sql.annotation.Table;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

public class ObjectToSqlHelpers {

    /**
     * Object 转 插入 SQL
     *
     * @param o Object
     */
    public static String objToInsertSql(final Object o) {
        // A class without Table fails here with a RuntimeException before any SQL is built.
        Table annotation = o.getClass().getAnnotation(Table.class);
        if (annotation == null) {
            throw new RuntimeException("没有找到表名，请检查对象" + o.getClass().getName() + "是否存在注解 " + Table.class.getName() + " 并设置了表名");
        }
        final StringBuilder insertSql = new StringBuilder("INSERT INTO " + annotation.tableName());
        // Example: a Table class named t with fields id and name gives INSERT INTO t(id,name)
        // values(?,?), with no space before the first parenthesis.
        insertSql.append("(").append(joinAllFieldName(o)).append(") values(").append(joinAllValueParam(o)).append(")");
        return insertSql.toString();
    }

    public static String joinAllValueParam(Object o) {
        return Arrays.stream(o.getClass().getDeclaredFields())
                .filter(field -> !"__$lineHits$__".equals(field.getName()))
                .map(field -> "?").collect(Collectors.joining(","));
    }

    public static String joinAllFieldName(Object o) {
        return Arrays.stream(o.getClass().getDeclaredFields())
                .filter(field -> !"__$lineHits$__".equals(field.getName()))
                .map(Field::getName)
                .collect(Collectors.joining(","));
    }

    public static Object[] getAllFieldValue(Object o) {
        return Arrays.stream(o.getClass().getDeclaredFields())
                .filter(field -> !"__$lineHits$__".equals(field.getName()))
                .map(field -> getFieldValue(o, field)).collect(Collectors.toList()).toArray();
    }

    public static String joinAllFieldValue(Object o) {
        return Arrays.stream(o.getClass().getDeclaredFields())
                .filter(field -> !"__$lineHits$__".equals(field.getName()))
                .map(field -> getFieldValue(o, field))
                .map(ObjectToSqlHelpers::objValueToString)
                .collect(Collectors.joining(","));
    }

    /**
     * Strings and Timestamps are wrapped in single quotes and Booleans become 1 or 0. Anything
     * else, null included, goes through string concatenation, so null gives null unquoted.
     */
    public static String objValueToString(Object value) {
        if (value instanceof String || value instanceof Timestamp) {
            return "'" + value + "'";
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value + "";
    }

    public static Object getFieldValue(Object o, Field field) {
        Object fieldValue = ObjectUtil.getFieldValue(o, field);
        Id idAnnotation = field.getAnnotation(Id.class);
        if (fieldValue == null && idAnnotation != null) {
            if (idAnnotation.uuid()) {
                fieldValue = randomUUid();
                ObjectUtil.setFieldValue(o, field, fieldValue);
            }
        }
        return fieldValue;
    }

    public static String randomUUid() {
        // A 36-character UUID string loses its four hyphens, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
