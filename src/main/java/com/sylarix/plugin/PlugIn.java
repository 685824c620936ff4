/*
 * Plugin record stored by Spring Data in the MongoDB collection plugIn, with Swagger labels for
 * its key, name and title.
 */
package com.sylarix.plugin;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("插件")
@Data
@Document(collection = "plugIn")
public class PlugIn {

    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("插件名称")
    private String name;

    @ApiModelProperty("插件标题")
    private String title;
}
