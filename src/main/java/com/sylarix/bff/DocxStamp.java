package com.sylarix.bff;

import lombok.Data;

/**
 * 签章, 来自表单数据中的 stamps
 */
@Data
public class DocxStamp {
    /**
     * 关联的表单字段名称
     */
    private String relFieldName;
    /**
     * 签章图片(base64, 可带 data:image/png;base64, 前缀)
     */
    private String url;
    /**
     * 宽度和高度(毫米)
     */
    private Double width;
    private Double height;
    /**
     * 相对字段的偏移
     */
    private String relLeft;
    private String relTop;
    /**
     * 盖章时间, 印在签章下方
     */
    private String updateTime;
}
