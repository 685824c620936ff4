/*
 * Stores RoleAuthorization records and lists them by user and app, or by role narrowed with Like
 * patterns on user and department names.
 */
package com.sylarix.core.dao;

import com.sylarix.data.model.RoleAuthorization;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;

public interface RoleAuthorizationDao extends CrudRepository<RoleAuthorization, String> {
    List<RoleAuthorization> findByUserIdAndAppId(String userId, String appId);

    /**
     * Pageable can come first: Spring Data finds it by type, applies its page and sort, and binds
     * the other arguments in order.
     */
    List<RoleAuthorization> findByRoleId(Pageable pageable, String roleId);

    /**
     * Arguments bind by position, so the value passed as deptId is matched against deptName, and
     * in the next methods userId against userName.
     */
    List<RoleAuthorization> findByRoleIdAndDeptNameLike(Pageable pageable, String roleId, String deptId);

    List<RoleAuthorization> findByRoleIdAndUserNameLike(Pageable pageable, String roleId, String userId);

    List<RoleAuthorization> findByRoleIdAndUserNameLikeAndDeptNameLike(
            Pageable pageable, String roleId, String userId, String deptId);

    /**
     * The overloads without Pageable return every match for the same criteria.
     */
    List<RoleAuthorization> findByRoleId(String roleId);

    List<RoleAuthorization> findByRoleIdAndDeptNameLike(String roleId, String deptId);

    List<RoleAuthorization> findByRoleIdAndUserNameLike(String roleId, String userId);

    List<RoleAuthorization> findByRoleIdAndUserNameLikeAndDeptNameLike(
            String roleId, String userId, String deptId);
}
