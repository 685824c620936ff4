package com.sylarix.formflow.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @ClassName TakeBackAO
 */
@Data
@ApiModel(value = "主动收回参数")
public class TakeBackAO {

    /**
     * 工作流已办事项id
     */
    private @ApiModelProperty ("工作流已办事项id") String workItemId;
    /**
     * 意见是否也收回
     */
    private @ApiModelProperty ("意见是否也收回") String isBackIdea;

}
