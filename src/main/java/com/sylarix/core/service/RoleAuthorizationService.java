package com.sylarix.core.service;

import com.alibaba.fastjson.JSONArray;
import com.sylarix.core.approles.models.SaveUserAppRolesRequest;
import com.sylarix.data.model.FormRole;
import com.sylarix.data.model.RoleAuthorization;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @Classname RoleAuthorizationService
 * @Description 权限service
 */
public interface RoleAuthorizationService {

    /**
     * @description：保存权限信息
     */
    boolean save(SaveUserAppRolesRequest params);

    /**
     * @description:校验角色是否有用户
     */
    String checkAuthByRoleId(String id);

    /**
     * @description:根据角色id分页获取授权信息
     */
    Page<RoleAuthorization> findByRoleId(Pageable pageable, String userName, String appId, String roleId);

    /**
     * @description:根据用户id与机构id获取权限
     */
    List<FormRole> findRoleByUserIdAndAppId(String deptId, String userId, String appId);

    /**
     * @description:根据userId和appId获取权限信息
     */
    List<RoleAuthorization> findAuthByUserIdAndAppId(String data, String appId);
    /**
     * @description:获取授权数据
     */
    public JSONArray getUserInfo(String appId, String flag, String filter);

}
