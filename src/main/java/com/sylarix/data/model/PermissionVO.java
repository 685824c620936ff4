/*
 * Wraps per-field and per-button permissions with two form-wide flags; the one-argument
 * constructor sets only the item list and leaves readOnly and hidden null.
 */
package com.sylarix.data.model;

import com.sylarix.core.model.Permission;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@ApiModel("表单权限")
public class PermissionVO {

    @ApiModelProperty("组件及按钮权限")
    private List<Permission> items;

    @ApiModelProperty("整个表单是否只读")
    private Boolean readOnly;

    @ApiModelProperty("整个表单是否隐藏")
    private Boolean hidden;

    public PermissionVO(List<Permission> items) {
        this.items = items;
    }
}
