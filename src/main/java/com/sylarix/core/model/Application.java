/*
 * MongoDB document in the application collection. Swagger annotations describe its fields for API
 * docs, and Lombok generates accessors.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("应用实体")
@Document(collection = "application")
@Data
public class Application {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("应用名称")
    private String title;

    @ApiModelProperty("统一授权资源id")
    private String resourceId;

    @ApiModelProperty("创建用户id")
    private String createUserId;

    @ApiModelProperty("创建用户姓名")
    private String createUserName;

    @ApiModelProperty("创建部门id")
    private String createDeptId;

    @ApiModelProperty("创建部门名称")
    private String createDeptName;

    /**
     * Creation time is kept as a String, so its format is whatever the writer supplies.
     */
    @ApiModelProperty("创建时间")
    private String createTime;

    /**
     * A boxed Boolean, so it is null until set.
     */
    @ApiModelProperty("是否可删除（无已发布的表单和仪表盘）")
    private Boolean deleteable;
}
