/*
 * Padding for each side of a table cell, one int per side.
 */
package com.sylarix.bff;

import lombok.Data;

/**
 * 表格单元格内边距(单位: 1/20 磅)
 */
@Data
public class TableMargin {
    private int top;
    private int left;
    private int bottom;
    private int right;
}
