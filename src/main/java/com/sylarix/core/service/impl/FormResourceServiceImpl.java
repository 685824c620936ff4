/*
 * Fetches the resources a user may access from the resource centre and converts the returned tree
 * into SysRecourse nodes. getAllResource checks the response status, treating the no-data message
 * as success; toSysRecourses then copies each node's fields and recurses into its children.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.exception.FormException;
import com.sylarix.core.service.FormResourceService;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.resource.model.ResourceMenuModel;
import com.sylarix.resource.vo.SysRecourse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 从资源中心查询用户有权限的资源
 */
@Service
public class FormResourceServiceImpl implements FormResourceService {

    @Autowired
    private ResourceManager resourceManager;

    /**
     * @param token 用户id
     * @return 用户有权限的资源树：资源分组及其下的表单资源
     */
    @Override
    public List<SysRecourse> getAllResource(String token) {
        // resourceMenuModel must not be null, because getStatus is called on it directly.
        ResourceMenuModel resourceMenuModel = resourceManager.getResourceMenuByUserId(token);
        // 用户没有任何资源时统一授权返回"接口无数据"
        if (!"1".equals(resourceMenuModel.getStatus()) && !"接口无数据".equals(resourceMenuModel.getMsg())) {
            // Reached only when status is not "1" and the message is not the no-data text. For
            // example, status "0" with that message falls through and returns an empty list when
            // resourceInfo is null.
            throw new FormException("调用统一授权接口报错");
        }
        return toSysRecourses(resourceMenuModel.getResourceInfo());
    }

    private List<SysRecourse> toSysRecourses(List<ResourceInfoModel> resourceInfoModels) {
        // Null becomes an empty list, which also ends the recursion at leaf nodes.
        if (resourceInfoModels == null) {
            return new ArrayList<>();
        }
        return resourceInfoModels.stream().map(resourceInfoModel -> {
            SysRecourse sysRecourse = new SysRecourse();
            sysRecourse.setResourceId(resourceInfoModel.getResourceId());
            sysRecourse.setResourcePid(resourceInfoModel.getResourcePid());
            sysRecourse.setResourceName(resourceInfoModel.getResourceName());
            sysRecourse.setResourceContent(resourceInfoModel.getResourceContent());
            sysRecourse.setResourceCode(resourceInfoModel.getResourceCode());
            sysRecourse.setExt(resourceInfoModel.getExt());
            // Recursion depth follows the depth of the tree, and each child list is converted the
            // same way, so the copy keeps the whole hierarchy.
            sysRecourse.setChildren(toSysRecourses(resourceInfoModel.getResourceInfo()));
            return sysRecourse;
        }).collect(Collectors.toList());
    }
}
