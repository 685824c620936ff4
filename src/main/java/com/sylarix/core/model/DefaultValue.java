/*
 * Swagger-documented Lombok data holder for a default value: its type and a custom value.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "默认值")
@Data
public class DefaultValue {
    @ApiModelProperty("默认值类型")
    private String type;
    @ApiModelProperty("自定义值")
    private String customValue;
}
