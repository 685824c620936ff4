/*
 * Describes the logged-in user with the current department, its ancestor path, role ids and names,
 * and every department the user belongs to.
 */
package com.sylarix.formflow.vo;

import lombok.Data;

import java.util.Collection;
import java.util.List;

/**
 * 登录用户
 */
@Data
public class LoginUserVO {
    private String userId;
    private String userName;
    private String deptId;
    private String deptName;
    /**
     * 部门简称
     */
    private String abbreviation;
    /**
     * 本部门及其上级部门的id，由近及远
     */
    private List<String> deptInfo;
    /**
     * 与 deptInfo 对应的部门名称
     */
    private List<String> deptInfoName;
    /**
     * 部门层级编码
     */
    private String operTreeId;
    /**
     * 所属单位id
     */
    private String unitDeptId;
    private List<String> roleIds;
    private List<String> roleNames;
    /**
     * 用户所在的全部部门id
     */
    private Collection<String> allDeptIds;

    /**
     * 是否拥有其中任一角色
     */
    public boolean containsRoles(Collection<String> roles) {
        // Gives false when roleIds is null or roles is empty; a null roles argument throws.
        return roleIds != null && roles.stream().anyMatch(roleIds::contains);
    }
}
