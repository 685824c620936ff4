/*
 * MongoDB document in applicationTemplate holding a titled list of resources plus creator details
 * and a sharing flag; Lombok generates accessors.
 */
package com.sylarix.core.model;

import com.sylarix.resource.model.ApplicationResourceModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("应用模版实体")
@Document(collection = "applicationTemplate")
@Data
public class ApplicationTemplate {
    @ApiModelProperty("模版主键")
    @Id
    private String id;

    @ApiModelProperty("模版标题")
    private String title;

    @ApiModelProperty("应用菜单资源（含表单和仪表盘）")
    private List<ApplicationResourceModel> resource;

    @ApiModelProperty("创建用户id")
    private String createUserId;

    @ApiModelProperty("创建用户姓名")
    private String createUserName;

    @ApiModelProperty("创建部门id")
    private String createDeptId;

    @ApiModelProperty("创建部门名称")
    private String createDeptName;

    /**
     * Kept as a String, like Application.createTime, so its format is up to the writer.
     */
    @ApiModelProperty("创建时间")
    private String createTime;

    /**
     * A boxed Boolean, so it is null when never set.
     */
    @ApiModelProperty("是否共享")
    private Boolean shareable;
}
