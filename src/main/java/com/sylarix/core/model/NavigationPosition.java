/*
 * Carries a resource's place in navigation: a reference resource and the position relative to it,
 * the parent id, the resource id returned by unified authorisation, its code and its kind.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@ApiModel("资源导航信息")
@Data
public class NavigationPosition {
    @ApiModelProperty("参照资源id")
    private String reference;

    @ApiModelProperty("相对参照资源的位置，如 child、after")
    private String position;

    @ApiModelProperty("上级资源id")
    private String superId;

    @ApiModelProperty("统一授权返回的资源id")
    private String resourceId;

    @ApiModelProperty("资源编码")
    private String code;

    @ApiModelProperty("资源类型，如 flow、noFlow、dashboard")
    private String ext;
}
