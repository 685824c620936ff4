/*
 * Reflection helpers that read and write bean properties through their public getter and setter
 * methods, and that list the fields a class declares. getFieldValue and setFieldValue build the
 * accessor name from the Field by upper-casing its first letter. They then look up and invoke that
 * public method on the object's runtime class, and any failure becomes a RuntimeException naming
 * the method that was expected. The listing methods see declared fields only, so inherited fields
 * are left out, and each of them skips a field named "__$lineHits$__".
 */
package com.sylarix.intellisenseform.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * @ClassName ObjectUtil
 * @Description 对象工具类
 **/
public class ObjectUtil {
    private static final Logger log = LoggerFactory.getLogger(ObjectUtil.class);

    /**
     * 获取某个类的属性值
     * @param o 该对象
     * @param field 要取值的字段
     * @return 字段值
     */
    public static Object getFieldValue(Object o, Field field) {
        // Example: field "age" gives "Age", which becomes getAge or setAge.
        String filedName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        String getMethodName;
        // Only primitive boolean gets the "is" prefix; a Boolean wrapper field named "active"
        // still maps to getActive.
        if (field.getType() == boolean.class) {
            getMethodName = "is" + filedName;
        } else {
            getMethodName = "get" + filedName;
        }
        try {
            // getMethod finds public methods only, inherited ones included; a missing method, an
            // access failure or an exception thrown by the getter all end in the catch below.
            return o.getClass().getMethod(getMethodName).invoke(o);
        } catch (Exception e) {
            throw new RuntimeException("获取对象属性 "+field.getName()+" 的值失败，请检查对象" + o.getClass().getName()+"是否存在 "+getMethodName+" 方法");
        }
    }

    /**
     * 为某个属性设置值
     * @param o 该对象
     * @param field 要设值的字段
     * @param fieldValue 值
     */
    public static void setFieldValue(Object o, Field field, Object fieldValue) {
        String filedName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        String setMethodName = "set"+filedName;
        try {
            // The setter is matched on the exact parameter type field.getType(), so a setter that
            // takes a boxed or wider type is not found; passing null for a primitive parameter
            // makes invoke fail, and the catch reports it.
            o.getClass().getMethod(setMethodName, field.getType()).invoke(o, fieldValue);
        } catch (Exception e) {
            throw new RuntimeException("设置对象属性 "+field.getName()+" 的值失败，请检查对象" + o.getClass().getName()+"是否存在 "+setMethodName+" 方法");
        }
    }

    /**
     * 获取对象的所有字段名
     * @param clazz 字段需要来源的类
     * @return 字段名字符串集合
     */
    public static List<String> getAllFieldName(Class clazz) {
        // getDeclaredFields covers private and static fields of this class only, in an order the
        // JDK does not guarantee.
        return Arrays.stream(clazz.getDeclaredFields())
                .map(field -> field.getName())
                .filter(s -> !"__$lineHits$__".equals(s))
                .collect(Collectors.toList());
    }

    /**
     * 获取对象的所有字段名
     * @param clazz 字段需要来源的类
     * @return 字段名大写字符串集合
     */
    public static List<String> getAllFieldNameUpper(Class clazz) {
        // Locale.ROOT keeps the result independent of the default locale, so "title" always
        // becomes "TITLE".
        return getAllFieldName(clazz).stream()
                .map(s -> s.toUpperCase(Locale.ROOT))
                .collect(Collectors.toList());
    }

    /**
     * 获取某个类的所有静态属性值
     * @return 静态属性值的集合
     */
    public static List<Object> getAllStaticFieldValue(Class clazz) {
        Field[] declaredFields = clazz.getDeclaredFields();
        if (declaredFields == null || declaredFields.length == 0) {
            return Collections.emptyList();
        }
        // Only static fields whose value is a non-null String are kept, so the List<Object> holds
        // just Strings, such as the constants in FormDataConstants.
        return Arrays.stream(declaredFields)
                .filter(field -> Modifier.isStatic(field.getModifiers()))
                .filter(field -> !field.getName().equals("__$lineHits$__"))
                .map(field ->{
                    try {
                        // For a static field the argument is ignored, so passing clazz works;
                        // setAccessible is never called, so a non-public field throws here and is
                        // logged, then dropped as null.
                        return field.get(clazz);
                    } catch (Exception e) {
                        log.error("获取静态属性值异常"+ field.getName(), e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .filter(o -> o instanceof String)
                .collect(Collectors.toList());
    }
}
