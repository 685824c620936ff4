/*
 * Request body naming an application and the group inside it that is to become an application of
 * its own.
 */
package com.sylarix.data.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@ApiModel("分组提升为应用参数")
@Data
public class GroupToApplicationParamAO {
    @ApiModelProperty("分组所在的应用id")
    private String applicationId;
    @ApiModelProperty("分组id")
    private String groupId;
}
