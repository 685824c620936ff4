/*
 * Lombok bean of page settings; pageDir, pageSize and the four paddings are all kept as unparsed
 * strings.
 */
package com.sylarix.bff;

import lombok.Data;

@Data
public class PrintConfigPage{
    private String pageDir;
    private String pagePaddingBottom;
    private String pagePaddingLeft;
    private String pagePaddingRight;
    private String pagePaddingTop;
    private String pageSize;

}
