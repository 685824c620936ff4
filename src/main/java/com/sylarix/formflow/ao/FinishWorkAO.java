package com.sylarix.formflow.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @ClassName FinishWorkAO
 * @Description 办结请求
 */
@Data
@ApiModel(value = "办结请求")
public class FinishWorkAO {

    /**
     * 待办id
     */
    private @ApiModelProperty ("待办id") String workItemId;
    /**
     * 办理结果 0 不通过，1通过
     */
    private @ApiModelProperty ("办理结果 0 不通过，1通过") String approvalStatus;
    /**
     * 用户id
     */
    private @ApiModelProperty ("用户id") String userId;
    /**
     * 用户名称
     */
    private @ApiModelProperty ("用户名称") String userName;
    /**
     * 表单ID
     */
    private @ApiModelProperty ("表单Id") String formDesignId;
}
