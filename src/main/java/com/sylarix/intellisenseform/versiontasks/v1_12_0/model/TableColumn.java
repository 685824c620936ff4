/*
 * Holds a form-settings column name; every instance has type "string" and size 255.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@AllArgsConstructor
public class TableColumn {
    public final String name;
    public final String type = "string";
    public final int size = 255;
}
