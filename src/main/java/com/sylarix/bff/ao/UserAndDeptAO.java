/*
 * Query parameters for the department and user tree: which tree to build, the parent node, an
 * optional name filter and how departments are scoped.
 */
package com.sylarix.bff.ao;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 部门人员树查询参数
 */
@Data
public class UserAndDeptAO {

	@ApiModelProperty("节点类型 dept:部门树, 其他:人员树")
	private String type;

	@ApiModelProperty("父节点id")
	private String id;

	@ApiModelProperty("名称, 非空时模糊查询")
	private String name;

	@ApiModelProperty("部门范围 all:全集, selfDept:本部门, deptValue:指定部门")
	private String deptRange;

	@ApiModelProperty("当前用户部门id")
	private String deptId;

	@ApiModelProperty("指定部门id, 逗号分隔")
	private String rangeDeptIds;

}
