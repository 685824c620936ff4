/*
 * Read-only and hidden flags for one form field or button, built with the builder, the
 * constructors or the two factories below.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表单项或按钮的权限，name 为字段名或按钮标识
 */
@ApiModel("表单项/按钮权限")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Permission {
    @ApiModelProperty("字段名或按钮标识")
    private String name;

    @ApiModelProperty("是否只读")
    private Boolean readOnly;

    @ApiModelProperty("是否隐藏")
    private Boolean hidden;

    /**
     * Sets only hidden to true; readOnly stays null.
     */
    public static Permission hidden(String name) {
        return Permission.builder().name(name).hidden(true).build();
    }

    /**
     * Sets hidden explicitly to false, again leaving readOnly null.
     */
    public static Permission visible(String name) {
        return Permission.builder().name(name).hidden(false).build();
    }
}
