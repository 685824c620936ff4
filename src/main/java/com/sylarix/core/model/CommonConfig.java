/*
 * Mongo document in commonConfig in which the type field picks which of customCss or value carries
 * the setting; for example, custom_css uses customCss and current_theme uses value.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 通用配置，每个 type 只保存一条
 */
@ApiModel("通用配置")
@Document(collection = "commonConfig")
@Data
public class CommonConfig {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("配置类型，如 custom_css、current_theme")
    private String type;

    @ApiModelProperty("自定义样式")
    private String customCss;

    @ApiModelProperty("配置值，如当前主题")
    private String value;
}
