/*
 * Maps one document of the MongoDB collection formTemplate to a Lombok data class with generated
 * accessors, equals, hashCode and toString; id becomes the document key.
 */
package com.sylarix.core.model;

import com.mongodb.BasicDBObject;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @ClassName FormTemplate
 * @Description 表单模版实体
 */

@ApiModel("表单模版实体")
@Document(collection = "formTemplate")
@Data
public class FormTemplate {
    @ApiModelProperty("模版主键")
    @Id
    private String id;

    @ApiModelProperty("表单Id")
    private String formId;

    @ApiModelProperty("模版标题")
    private String title;

    /**
     * Stored as an untyped nested document rather than a mapped class.
     */
    @ApiModelProperty("组件配置")
    private BasicDBObject formConfig;

    /**
     * Each entry is a schemaless BSON document.
     */
    @ApiModelProperty("流程配置")
    private List<org.bson.Document> flowConfigs;

    @ApiModelProperty("创建用户id")
    private String createUserId;

    @ApiModelProperty("创建用户姓名")
    private String createUserName;

    @ApiModelProperty("创建部门id")
    private String createDeptId;

    @ApiModelProperty("创建部门姓名")
    private String createDeptName;

    /**
     * Plain strings, so the stored time format is whatever callers write.
     */
    @ApiModelProperty("创建时间")
    private String createTime;

    @ApiModelProperty("修改时间")
    private String updateTime;

    @ApiModelProperty("系统Id")
    private String sysId;

    /**
     * A Boolean wrapper, so it is null until set.
     */
    @ApiModelProperty("是否共享")
    private Boolean shareable;
}
