/*
 * Holds the grant lists of a non-flow form, one per access level, plus a department-manager list
 * that getDeptManagerViewerList turns into per-user grants.
 */
package com.sylarix.core.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sylarix.core.model.rescource.FormPermissionItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 非流程表单的权限范围
 */
@ApiModel("表单权限")
@Data
public class FormPermission {
    @ApiModelProperty("管理全部")
    private List<FormPermissionItem> manageAll;

    @ApiModelProperty("管理自己（可提交）")
    private List<FormPermissionItem> manageSelf;

    @ApiModelProperty("提交")
    private List<FormPermissionItem> submit;

    @ApiModelProperty("查看")
    private List<FormPermissionItem> view;

    @ApiModelProperty("数据查看人员")
    private List<FormPermissionItem> queryPermissionViewers;

    @ApiModelProperty("部门分管人员")
    private List<DeptUserInfo> deptManagerViewers;

    /**
     * 部门分管人员展开为授权项：每个分管人员一项，类型 user，deptId 为其分管的部门。
     * 未设置分管人员时返回 null。
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public List<FormPermissionItem> getDeptManagerViewerList() {
        // Null input gives null, while an empty list gives an empty list. Both annotations keep
        // this derived list out of JSON in either direction.
        if (deptManagerViewers == null) {
            return null;
        }
        // For example, dept D1 with users U1 and U2 gives two items, (user, U1, D1) and (user, U2,
        // D1). Each DeptUserInfo needs a non-null users list, because getUsers().stream() is
        // called on it directly.
        return deptManagerViewers.stream()
                .flatMap(deptUserInfo -> deptUserInfo.getUsers().stream()
                        .map(user -> new FormPermissionItem("user", user.getId(), deptUserInfo.getDeptId())))
                .collect(Collectors.toList());
    }
}
