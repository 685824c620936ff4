/*
 * Serializable entry of a UserShowColumn list: fieldName picks the form field, title holds its
 * component title.
 */
package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 自定义展示列中的一列, 字段名同 FormItem
 */
@Data
@ApiModel("展示列")
public class ShowColumn {

    @ApiModelProperty("表单域名称")
    private String fieldName;

    @ApiModelProperty("组件标题")
    private String title;
}
