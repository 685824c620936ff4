/*
 * Swagger-annotated model of a department or user entry, with level, name, order number and tree
 * identifiers; Lombok generates accessors.
 */
package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel("部门用户实体")
public class UserAndDept {
    @ApiModelProperty("部门等级")
    private String deptlevel;
    @ApiModelProperty("名称")
    private String name;
    @ApiModelProperty("组织号")
    private String order_no;
    /**
     * These fields carry no Swagger description.
     */
    private String peak_deptId;
    private String superTreeId;
    private String treeId;
    private String type;
    private String uuid;
    private String uupid;
}
