/*
 * Holds one role's id and name, buildable empty or with both values at once.
 */
package com.sylarix.data.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Classname RoleInfoVO
 * @Description 角色信息
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class RoleInfoVO {

    /**
     * The all-args constructor takes rolesId first, then rolesName.
     */
    private String rolesId;

    private String rolesName;
}
