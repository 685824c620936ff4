/*
 * Request fields for handing a work item to a target user and department on behalf of an acting
 * user; Lombok generates the accessors.
 */
package com.sylarix.bff.ao;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 辅办事项AO
 *
 */
@Data
public class AppointWorkAO {
	
	@ApiModelProperty("转交目标人用户id")
	private String toUserId;
	
	@ApiModelProperty("转交目标人部门id")
	private String toDeptId;
	
	@ApiModelProperty("待办事项id")
	private String workItemId;
	
	@ApiModelProperty("操作人用户id")
	private String userId;
	
	@ApiModelProperty("操作人用户名称")
	private String userName;
	
	/**
	 * Holds "0" when the client leaves this field out.
	 */
	@ApiModelProperty("是否为目标人生成已办数据")
	private String isRead = "0";
	
}
