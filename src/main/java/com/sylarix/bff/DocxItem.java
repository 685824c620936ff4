/*
 * One print-template cell read from JSON. The isSubForm, isTitle and isMainValue keys map onto the
 * fields of those names.
 */
package com.sylarix.bff;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 打印模板中的一个单元格
 */
@Data
public class DocxItem {
    /**
     * 文本内容, 非空时按文本项输出
     */
    private String title;
    private String fieldName;
    /**
     * 子表字段所属的子表字段名称
     */
    private String parentFieldName;
    /**
     * 组件类型, 如 fileUpload、ideaList
     */
    private String type;
    /**
     * 合并: [向下合并的行数, 向右合并的列数]
     */
    private List<Integer> merge;
    private DocxStyle style;
    @JsonProperty("isSubForm")
    private Boolean isSubForm;
    @JsonProperty("isTitle")
    private boolean isTitle;
    /**
     * 子表区域中的主表字段值
     */
    @JsonProperty("isMainValue")
    private boolean isMainValue;

    /**
     * Lombok 因与 getTitle 同名而不生成此方法
     */
    public boolean isTitle() {
        // Hand-written accessor for the flag, which is separate from the text held in title.
        return isTitle;
    }
}
