/*
 * Carries a seal's name, type, size and image as a Lombok data object built through an
 * all-arguments constructor.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @ClassName Seal
 * @Description 印章信息
 */

@ApiModel("印章信息")
@Data
@AllArgsConstructor
public class Seal {
    @ApiModelProperty("印章id")
    private Integer id;

    @ApiModelProperty("印章名称")
    private String sealName;

    @ApiModelProperty("印章类型")
    private String sealType;

    /**
     * Height and width are kept as strings, with no numeric check.
     */
    @ApiModelProperty("印章高度")
    private String height;

    @ApiModelProperty("印章宽度")
    private String width;

    @ApiModelProperty("印章图片")
    private String imgStr;


}
