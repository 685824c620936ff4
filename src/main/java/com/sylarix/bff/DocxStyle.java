/*
 * Lombok @Data bean carrying style values; sizes are Doubles, while borders, colours, fonts and
 * alignment are kept as unparsed strings.
 */
package com.sylarix.bff;

import lombok.Data;

/**
 * 样式
 */
@Data
public class DocxStyle{
    private Double height;
    private Double width;
    private String borderBottom;
    private String borderLeft;
    private String borderRight;
    private String borderTop;
    private String backgroundColor;
    private String verticalAlign;
    /**
     * Defaults to false, so an unset strike reads as off rather than null.
     */
    private Boolean strike = false;
    private String fontFamily;
    private String fontStyle;
    private String fontWeight;
    private String color;
    private String textDecoration;
    private String textAlign;
}
