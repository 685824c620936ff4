/*
 * Models one form component parsed from a form's configuration, with nested children for
 * containers and sub-tables plus export and print metadata. The three hand-written methods derive
 * values from the stored fields and keep no state of their own.
 */
package com.sylarix.core.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * 表单组件，来自表单配置 formConfig.items
 */
@ApiModel("表单组件")
@Data
public class FormItem {
    @ApiModelProperty("主键")
    private String id;

    @ApiModelProperty("表单域名称")
    private String fieldName;

    @ApiModelProperty("组件标题")
    private String title;

    @ApiModelProperty("组件类型")
    private String type;

    @ApiModelProperty("子表表名")
    private String tableName;

    @ApiModelProperty("组件宽度，每行合计 24")
    private String width;

    @ApiModelProperty("所属组件")
    private String owner;

    /**
     * For this primitive boolean, Lombok names the accessors isSubform() and setSubform().
     */
    @ApiModelProperty("是否子表")
    private boolean isSubform;

    /**
     * The generated getter is suppressed so that the null-safe isLayoutFormField below replaces
     * it; the setter still accepts null.
     */
    @ApiModelProperty("是否布局组件")
    @Getter(AccessLevel.NONE)
    private Boolean layoutFormField;

    @ApiModelProperty("是否容器组件")
    private boolean containerItem;

    @ApiModelProperty("子组件")
    private List<FormItem> children;

    @ApiModelProperty("导出表头标题")
    private String selfTitle;

    @ApiModelProperty("导出表头的上级标题，子表列才有")
    private String parentTitle;

    @ApiModelProperty("打印时所在行")
    private Integer layerIndex;

    /**
     * 未设置时按非布局组件处理
     */
    public boolean isLayoutFormField() {
        // Null and FALSE both give false.
        return Boolean.TRUE.equals(layoutFormField);
    }

    public boolean containsChildren() {
        // Gives false for both a null list and an empty list.
        return children != null && !children.isEmpty();
    }

    /**
     * 组件在数据表中的列名，如 field_1 → FIELD_1
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public String getColumnName() {
        // The annotations keep this derived value out of JSON for both Jackson and fastjson, so it
        // is never sent out or read back.
        return TableColumnNameHelpers.toColumnName(fieldName);
    }
}
