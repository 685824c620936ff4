/*
 * Carries a request to send a work item back, naming the to-do item, the acting user, the flow
 * node and the reason.
 */
package com.sylarix.formflow.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 退回请求
 */
@Data
@ApiModel(value = "退回请求")
public class SendBackAO {

    private @ApiModelProperty("待办id") String workItemId;
    private @ApiModelProperty("退回意见") String idea;
    private @ApiModelProperty("用户id") String userId;
    private @ApiModelProperty("用户名称") String userName;
    private @ApiModelProperty("流程节点id") String flowNodeId;
}
