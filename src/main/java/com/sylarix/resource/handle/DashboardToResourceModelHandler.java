/*
 * Builds a ResourceModel that registers a dashboard as one navigation position with no child menus
 * and a single 'create' role. dashboardToResourceModel fills the header fields and builds the
 * position with a fixed dashboard URL. It then either reuses the position code, menus and roles of
 * an existing model or creates new ones. In both cases each role is pointed at the position code
 * and given a fresh authorization built from the dashboard, and the position code is written back
 * into the dashboard's own navigation position.
 */
package com.sylarix.resource.handle;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.IdUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Authorized;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.model.rescource.MenuResource;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.ResourcePosition;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.DashboardSysRoleAuthorizedGenerator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DashboardToResourceModelHandler {
    /**
     * 仪表盘转设资源模型
     *
     * @param dashboard
     * @return
     */
    public ResourceModel dashboardToResourceModel(Dashboard dashboard, ResourceModel existResourceModel) {
        // A new model is built on every call, even for updates; only the position code, menus and
        // roles are carried over from existResourceModel.
        ResourceModel resourceModel = new ResourceModel();
        // 初始化resourceModel
        initResourceModel(dashboard, resourceModel);
        // 路由信息
        NavigationPosition navigationPostison = dashboard.getNavigationPosition();
        // position节点
        ResourcePosition position = new ResourcePosition();
        position.setResourceId(navigationPostison.getReference());
        position.setOrder(navigationPostison.getPosition());
        // For appId 'a1' and dashboard id 'd9' the URL is /intellisense-form/app/a1/dashboard/d9.
        position.setUrl("/intellisense-form/app/" + dashboard.getAppId() + "/dashboard/" + dashboard.getId());
        position.setName(dashboard.getTitle());
        // resouces数据
        List<MenuResource> menuResources = null;
        // 角色列表
        List<RlsyInfo> rlsyInfos = null;
        // Update path: existResourceModel must carry a position and a non-null role list,
        // otherwise the lines below throw NullPointerException.
        if (existResourceModel != null) {
            // 沿用已有的position编码和resources数据
            position.setCode(existResourceModel.getPosition().getCode());
            menuResources = existResourceModel.getPosition().getResources();

            //处理修改，更新角色编码
            rlsyInfos = existResourceModel.getRlsyConfig();
            // Existing roles keep their codes and names; only their resource codes and
            // authorization are replaced.
            for (RlsyInfo rlsyInfo : rlsyInfos) {
                processNode(rlsyInfo, dashboard, position);
            }
        } else {
            // New path: a 32-character hex UUID becomes the position code, and the menu list stays
            // empty because the dashboard page is the position itself.
            position.setCode(IdUtil.simpleUUID());
            menuResources = Lists.newArrayList();
            rlsyInfos = processRlsyCode(dashboard, position);
        }
        // Mutates the dashboard's NavigationPosition so the caller can read back the position code
        // that was used.
        navigationPostison.setCode(position.getCode());
        position.setResources(menuResources);
        resourceModel.setPosition(position);
        resourceModel.setExt(navigationPostison.getExt());
        resourceModel.setRlsyConfig(rlsyInfos);
        return resourceModel;
    }

    /**
     * 初始化ResourceModel
     *
     * @param dashboard
     * @param resourceModel
     */
    private void initResourceModel(Dashboard dashboard, ResourceModel resourceModel) {
        // A fresh flowId is generated on each call, including updates, while workId ties the model
        // to the dashboard id.
        resourceModel.setFlowId(IdUtil.simpleUUID());
        resourceModel.setWorkId(dashboard.getId());
        resourceModel.setWorkName(dashboard.getTitle());
        resourceModel.setTitle(dashboard.getTitle());
        resourceModel.setSubId(dashboard.getSysId());
        resourceModel.setApplyUserId(dashboard.getCreateUserId());
        resourceModel.setApplyUserName(dashboard.getCreateUserName());
        resourceModel.setApplyDeptId(dashboard.getCreateDeptId());
        resourceModel.setApplyDeptName(dashboard.getCreateDeptName());
        // Stamped from the server clock in yyyy-MM-dd HH:mm:ss format.
        resourceModel.setTime(DateTime.now().toString(DatePattern.NORM_DATETIME_PATTERN));
    }

    /**
     * 处理rlsy编码
     *
     * @param dashboard
     * @param position
     * @return
     */
    private List<RlsyInfo> processRlsyCode(Dashboard dashboard, ResourcePosition position) {
        // Starts from an empty list, so a new dashboard gets exactly one role.
        List<RlsyInfo> rlsyInfos = new ArrayList<>();
        String title = dashboard.getTitle();
        processCreateRlsyInfo(title, rlsyInfos, dashboard, position);
        return rlsyInfos;
    }

    /**
     * 处理仪表盘角色设置
     *
     * @param title
     * @param rlsyInfos
     * @param dashboard
     * @param position
     */
    private void processCreateRlsyInfo(String title, List<RlsyInfo> rlsyInfos, Dashboard dashboard, ResourcePosition position) {
        RlsyInfo createRlsyInfo = new RlsyInfo();
        createRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        // For the title 'Sales' the role name is 'Sales角色'.
        createRlsyInfo.setRlsyName(title + "角色");
        createRlsyInfo.setType("create");
        // The role is added before the forEach runs, so the authorization pass covers it; in this
        // path the list holds only this one entry.
        rlsyInfos.add(createRlsyInfo);

        //处理角色授权
        rlsyInfos.forEach(rlsy -> processNode(rlsy, dashboard, position));
    }

    /**
     * 处理角色授权
     *
     * @param rlsyInfo
     * @param dashboard
     * @param position
     */
    private void processNode(RlsyInfo rlsyInfo, Dashboard dashboard, ResourcePosition position) {
        // A new generator is built for each role from the dashboard alone, so every role's
        // authorization comes from the same input.
        AuthorizedGenerator generator = new DashboardSysRoleAuthorizedGenerator(dashboard);
        Authorized authorized = generator.gen();

        // 更新编码
        rlsyInfo.setResourceCode(rlsyInfo.getResourceCode());
        // Replaces any previous resource codes with a one-item list holding the position code,
        // which binds the role to this dashboard page.
        List<String> resourceCodeList = Lists.newArrayList();
        resourceCodeList.add(position.getCode());
        rlsyInfo.setResourceCode(resourceCodeList);
        rlsyInfo.setAuthorized(authorized);
    }

}
