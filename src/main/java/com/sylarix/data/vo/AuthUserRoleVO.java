package com.sylarix.data.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 给用户授权(或取消授权)业务角色的参数
 */
@AllArgsConstructor
@Data
public class AuthUserRoleVO {

    /**
     * Field order fixes the all-args constructor as (deptId, userId, roleId, authorId).
     */
    private String deptId;

    private String userId;

    private String roleId;

    /**
     * 授权人id
     */
    private String authorId;
}
