/*
 * Builds a role view object from a FormRole by copying its identifiers and name, and sets sysDef
 * and roleType to constant codes.
 */
package com.sylarix.formflow.vo;

import com.sylarix.data.model.FormRole;

import lombok.Data;

/**
 * 角色
 *
 */
@Data
public class SysRoleVO {


    private String roleid;

    private String roleName;

    private String subid;

    private String dplvId;

    private String author;

    private String deptid;

    private String sysDef;

    private String roleType;

    public static  SysRoleVO toSysRoleModal(FormRole formRole){
        SysRoleVO sysRoleVO = new SysRoleVO();
        sysRoleVO.setRoleid(formRole.getRoleId());
        sysRoleVO.setDplvId(formRole.getDplvId());
        sysRoleVO.setAuthor(formRole.getCreateUserId());
        sysRoleVO.setDeptid(formRole.getDeptid());
        // sysDef and roleType are always "0" and "-1" here; subid is never set and stays null.
        sysRoleVO.setSysDef("0");
        sysRoleVO.setRoleType("-1");
        sysRoleVO.setRoleName(formRole.getRoleName());
        return sysRoleVO;
    }
}
