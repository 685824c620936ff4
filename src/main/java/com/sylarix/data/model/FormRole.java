/*
 * Stores a business role in formRole, keyed by the role id issued by UIAS, with its code, app,
 * department level, department and creator.
 */
package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@ApiModel("业务角色")
@Document(collection = "formRole")
public class FormRole {

    /**
     * 与 UIAS 中的角色id相同, 新增时由 UIAS 返回
     */
    @Id
    @ApiModelProperty("角色id")
    private String roleId;

    @ApiModelProperty("角色名称")
    private String roleName;

    @ApiModelProperty("角色编码")
    private String code;

    @ApiModelProperty("应用id")
    private String appId;

    @ApiModelProperty("部门级别id")
    private String dplvId;

    /**
     * This name is all lower-case, so Lombok names the accessors getDeptid and setDeptid.
     */
    @ApiModelProperty("部门id")
    private String deptid;

    @ApiModelProperty("创建人id")
    private String createUserId;

    /**
     * The creation time is kept as a string.
     */
    @ApiModelProperty("创建时间")
    private String createTime;
}
