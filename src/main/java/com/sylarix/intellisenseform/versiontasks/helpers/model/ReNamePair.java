/*
 * Describes one table or column rename as an immutable value with field-based equality.
 */
package com.sylarix.intellisenseform.versiontasks.helpers.model;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 重命名: 表名(owner 为空)或 owner 表中的列名
 */
@EqualsAndHashCode
@ToString
public class ReNamePair {
    public final String owner;
    public final String name;
    public final String newName;
    /**
     * 列的类型和长度, 仅列重命名时有
     */
    public final String type;
    public final int size;

    /**
     * Table renames leave owner and type null and size 0.
     */
    public ReNamePair(String name, String newName) {
        this(null, name, newName, null, 0);
    }

    public ReNamePair(String owner, String name, String newName, String type, int size) {
        this.owner = owner;
        this.name = name;
        this.newName = newName;
        this.type = type;
        this.size = size;
    }

    /**
     * 新旧名称是否不同(区分大小写)
     */
    public boolean isDiff() {
        // Throws on a null name; "ABC" and "abc" count as different.
        return !name.equals(newName);
    }

    /**
     * 列的类型定义, 字符类型带长度, 如 VARCHAR(255)、TEXT
     */
    public String getDbType() {
        // "varchar" with size 50 gives "varchar(50)", while "text" is returned unchanged; a null
        // type throws.
        return type.toUpperCase(Locale.ROOT).contains("CHAR") ? type + "(" + size + ")" : type;
    }
}
