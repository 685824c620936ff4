/*
 * Stores FormRole documents and finds an app's roles, narrowed by department, dplvId, role name or
 * code.
 */
package com.sylarix.core.dao;

import com.sylarix.data.model.FormRole;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface FormRoleDao extends CrudRepository<FormRole, String> {

    List<FormRole> findByDeptidAndAppId(String deptId, String appId);

    List<FormRole> findByAppIdAndDplvId(String appId, String dplvId);

    /**
     * Matches the role name exactly within one dplvId and department.
     */
    List<FormRole> findByDplvIdAndRoleNameAndDeptid(String dplvId, String roleName, String deptId);

    List<FormRole> findByAppId(String appId);

    /**
     * The Like methods match a pattern on role name or code, so callers can pass fragments instead
     * of exact values.
     */
    List<FormRole> findByAppIdAndRoleNameLike(String appId, String roleName);

    List<FormRole> findByAppIdAndCodeLike(String appId, String code);

    List<FormRole> findByAppIdAndCodeLikeAndRoleNameLike(String appId, String code, String roleName);
}
