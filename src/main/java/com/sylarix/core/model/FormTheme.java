/*
 * Stores a named form theme in the formTheme collection with its scope and a free-form config held
 * as a BasicDBObject, so any theme keys are kept as given.
 */
package com.sylarix.core.model;

import com.mongodb.BasicDBObject;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("表单主题")
@Document(collection = "formTheme")
@Data
public class FormTheme {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("主题名称")
    private String name;

    @ApiModelProperty("适用范围")
    private String scope;

    @ApiModelProperty("是否默认主题，1 为默认（不可删除）")
    private String isDefault;

    @ApiModelProperty("主题配置")
    private BasicDBObject config;
}
