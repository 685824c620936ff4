/*
 * Lombok bean of print settings: content width, default font and line height, stamp size, table
 * margin and page settings.
 */
package com.sylarix.bff;

import lombok.Data;

@Data
public class PrintConfig{
    private Integer PageContentWidth;
    private String defaultFontFamily;
    private String defaultFontSize;
    private Double defaultLineHeight;
    private Integer stampSize;
    /**
     * Starts as a new TableMargin, so it is non-null unless set to null; page has no default.
     */
    private TableMargin tableMargin = new TableMargin();
    private PrintConfigPage page;

}
