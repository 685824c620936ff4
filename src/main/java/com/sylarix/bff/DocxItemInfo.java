/*
 * Pairs a template cell with its target row, column and fill value.
 */
package com.sylarix.bff;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 子表区域中待填充的单元格及其位置
 */
@Data
@AllArgsConstructor
public class DocxItemInfo {
    private DocxItem docxItem;
    private int row;
    private int col;
    private String value;
}
