/*
 * Turns a CSS-like border triple into the width, line type and colour that a Word cell border
 * needs.
 */
package com.sylarix.bff;

import java.math.BigInteger;

import lombok.Data;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

/**
 * 单元格边框, 由样式字符串 "2px solid #000000" 解析而来
 */
@Data
public class DocxBorder {
    /**
     * 线宽(1/8 磅)
     */
    private BigInteger size;
    /**
     * 线型, STBorder 的整数值
     */
    private int type;
    /**
     * 颜色(不带 # 的十六进制)
     */
    private String color;

    /**
     * Expects at least three parts in the order width, style, colour. Fewer parts throw, and a
     * non-numeric width throws NumberFormatException.
     */
    public DocxBorder(String[] border) {
        // 1px = 0.75 磅 = 6 个 1/8 磅
        double px = Double.parseDouble(border[0].replace("px", ""));
        // Rounds to whole eighths of a point: "2px" gives 12 and "1.5px" gives 9.
        this.size = BigInteger.valueOf(Math.round(px * 6));
        this.type = borderType(border[1]);
        this.color = border[2].replace("#", "");
    }

    /**
     * solid and any other unlisted style give a single line.
     */
    private static int borderType(String style) {
        switch (style) {
            case "dashed":
                return STBorder.INT_DASHED;
            case "dotted":
                return STBorder.INT_DOTTED;
            case "double":
                return STBorder.INT_DOUBLE;
            default:
                return STBorder.INT_SINGLE;
        }
    }
}
