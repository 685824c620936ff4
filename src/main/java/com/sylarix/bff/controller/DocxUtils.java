/*
 * Helpers for building docx files with Apache POI. They turn font sizes into points and merge
 * table cells by setting merge flags in each cell's XML properties.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

/**
 * docx 生成的公共方法
 */
public class DocxUtils {

    /**
     * 中文字号对应的磅值
     */
    private static final Map<String, Double> FONT_SIZES = ImmutableMap.<String, Double>builder()
            .put("初号", 42d).put("小初", 36d)
            .put("一号", 26d).put("小一", 24d)
            .put("二号", 22d).put("小二", 18d)
            .put("三号", 16d).put("小三", 15d)
            .put("四号", 14d).put("小四", 12d)
            .put("五号", 10.5d).put("小五", 9d)
            .put("六号", 7.5d).put("小六", 6.5d)
            .put("七号", 5.5d).put("八号", 5d)
            .build();

    /**
     * 未配置或无法识别时使用五号
     */
    private static final Double DEFAULT_FONT_SIZE = 10.5d;

    /**
     * 增加一个空段落(换行)
     */
    public static void linefeed(XWPFDocument document) {
        document.createParagraph();
    }

    /**
     * 字号转磅值: 支持中文字号(如"小四")、磅值("12"、"12pt")和像素("16px", 1px = 0.75 磅)
     */
    public static Double fontSizeMapper(String fontSize) {
        // Null or blank input gives the default of 10.5.
        if (StrUtil.isBlank(fontSize)) {
            return DEFAULT_FONT_SIZE;
        }
        String size = fontSize.trim();
        if (FONT_SIZES.containsKey(size)) {
            return FONT_SIZES.get(size);
        }
        // The px check runs before the suffixes are stripped. "16px" gives 12.0, and both "12pt"
        // and "12" give 12.0.
        boolean isPx = size.endsWith("px");
        size = StrUtil.removeSuffix(StrUtil.removeSuffix(size, "px"), "pt");
        // Leftover text that is not a number, such as "12em", also falls back to 10.5.
        if (!NumberUtil.isNumber(size)) {
            return DEFAULT_FONT_SIZE;
        }
        double points = Double.parseDouble(size);
        return isPx ? points * 0.75 : points;
    }

    /**
     * 横向合并 row 行的 fromCol 到 toCol 列。单元格保留(以 hMerge 标记), 列下标不变
     */
    public static void mergeCellHorizontally(XWPFTable table, int row, int fromCol, int toCol) {
        // Both ends are inclusive. Merging columns 1 to 3 marks column 1 as RESTART and columns 2
        // and 3 as CONTINUE.
        for (int col = fromCol; col <= toCol; col++) {
            // An existing hMerge is overwritten rather than duplicated, so the same range can be
            // merged again. A missing row or cell throws.
            CTTcPr tcPr = getTcPr(table.getRow(row).getCell(col));
            (tcPr.isSetHMerge() ? tcPr.getHMerge() : tcPr.addNewHMerge())
                    .setVal(col == fromCol ? STMerge.RESTART : STMerge.CONTINUE);
        }
    }

    /**
     * 纵向合并 col 列的 fromRow 到 toRow 行
     */
    public static void mergeCellVertically(XWPFTable table, int col, int fromRow, int toRow) {
        // Uses the same scheme down one column: fromRow is marked RESTART and each later row
        // CONTINUE.
        for (int row = fromRow; row <= toRow; row++) {
            CTTcPr tcPr = getTcPr(table.getRow(row).getCell(col));
            (tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge())
                    .setVal(row == fromRow ? STMerge.RESTART : STMerge.CONTINUE);
        }
    }

    private static CTTcPr getTcPr(XWPFTableCell cell) {
        CTTcPr tcPr = cell.getCTTc().getTcPr();
        // Creates the property element on first use, so the merge flag always has a parent.
        return tcPr == null ? cell.getCTTc().addNewTcPr() : tcPr;
    }
}
