/*
 * Stores a menu entry in the formMenu collection that ties a title and code to a form design and
 * nests sub-menus in resources. Access is granted through four lists: user ids, dept ids, role ids
 * and dept-role pairs.
 */
package com.sylarix.core.model;

import com.sylarix.core.model.rescource.DeptRoleItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("表单菜单")
@Document(collection = "formMenu")
@Data
@NoArgsConstructor
public class FormMenu {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("菜单编码")
    private String code;

    @ApiModelProperty("上级菜单编码，根为 0")
    private String pidCode;

    @ApiModelProperty("菜单名称")
    private String title;

    @ApiModelProperty("表单id")
    private String formDesignId;

    @ApiModelProperty("授权用户id")
    private List<String> userIds;

    @ApiModelProperty("授权部门id")
    private List<String> deptIds;

    @ApiModelProperty("授权角色id")
    private List<String> roles;

    @ApiModelProperty("授权部门角色")
    private List<DeptRoleItem> deptRoles;

    @ApiModelProperty("子菜单")
    private List<FormMenu> resources;

    /**
     * Sets only id, title and form id; code, parent code, all grant lists and children stay null.
     */
    public FormMenu(String id, String title, String formDesignId) {
        this.id = id;
        this.title = title;
        this.formDesignId = formDesignId;
    }
}
