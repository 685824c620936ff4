package com.sylarix.core.service;

import com.sylarix.core.model.rescource.RoleAuthModel;

/**
 * @description：新角色权限Service
 */
public interface RoleAuthService {
    /**
     * 保存或更新角色保存的相关信息
     * @param roleAuthModel
     */
    void save(RoleAuthModel roleAuthModel);

    /**
     * @description 按照appId查询角色信息
     * @return RoleAuthModel
     */
    RoleAuthModel getByAppId(String appId);
}
