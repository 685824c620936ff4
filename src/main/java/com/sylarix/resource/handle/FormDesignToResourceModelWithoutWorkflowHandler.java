/*
 * Turns a form design that has no workflow into a ResourceModel: one navigation position pointing
 * at the form's no-flow list page, no child menus, and a single role. The role's resource code is
 * the position code, and its authorization comes from the form's permission settings. An update
 * reuses the stored position code, menus and roles, while a create makes new UUID codes. The
 * position code is written back into the form design's navigation position.
 */
package com.sylarix.resource.handle;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.IdUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Authorized;
import com.sylarix.core.model.rescource.MenuResource;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.ResourcePosition;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.NoFlowFormSysRoleAuthorizedGenerator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FormDesignToResourceModelWithoutWorkflowHandler {
    /**
     * @Description: 无流程表单转资源模型
     */
    public ResourceModel formDesignToResourceModelWithoutWorkflow(FormDesign formDesign, ResourceModel existResourceModel) {
        // A new model is built on every call; only the position code, menus and roles carry over
        // from existResourceModel.
        ResourceModel resourceModel = new ResourceModel();
        // 初始化resourceModel
        initResourceModel(formDesign, resourceModel);
        // 路由信息
        NavigationPosition navigationPostison = formDesign.getNavigationPosition();
        // position节点
        ResourcePosition position = new ResourcePosition();
        position.setResourceId(navigationPostison.getReference());
        position.setOrder(navigationPostison.getPosition());
        // For form id 'f1' the URL is /intellisense-form/form-app/f1/no-flow-list.
        position.setUrl("/intellisense-form/form-app/" + formDesign.getId() + "/no-flow-list");
        position.setName(formDesign.getTitle());
        // resouces数据
        List<MenuResource> menuResources = null;
        // 角色列表
        List<RlsyInfo> rlsyInfos = null;
        // Update path: existResourceModel must hold a position and a non-null role list, or the
        // lines below throw NullPointerException.
        if (existResourceModel != null) {
            // 沿用已有的position编码和resources数据
            position.setCode(existResourceModel.getPosition().getCode());
            menuResources = existResourceModel.getPosition().getResources();

            //处理修改，更新角色编码
            rlsyInfos = existResourceModel.getRlsyConfig();
            // Each existing role keeps its code and name, but its resource code and authorization
            // are rebuilt from the current position and permission.
            for (RlsyInfo rlsyInfo : rlsyInfos) {
                processNode(rlsyInfo, formDesign, position);
            }
        } else {
            position.setCode(IdUtil.simpleUUID());
            // The form has no child menus, so roles point straight at the position.
            menuResources = Lists.newArrayList();
            rlsyInfos = processRlsyCode(formDesign, position);
        }
        // Mutates the form design's NavigationPosition so the caller can read the code that was
        // used.
        navigationPostison.setCode(position.getCode());
        position.setResources(menuResources);
        resourceModel.setPosition(position);
        resourceModel.setExt(navigationPostison.getExt());

        resourceModel.setRlsyConfig(rlsyInfos);
        return resourceModel;
    }

    /**
     * @Description: 初始化ResourceModel
     */
    private void initResourceModel(FormDesign formDesign, ResourceModel resourceModel) {
        // A fresh flowId is generated on each call, even on update.
        resourceModel.setFlowId(IdUtil.simpleUUID());
        resourceModel.setWorkId(formDesign.getId());
        resourceModel.setWorkName(formDesign.getTitle());
        resourceModel.setTitle(formDesign.getTitle());
        resourceModel.setSubId(formDesign.getSysId());
        resourceModel.setApplyUserId(formDesign.getCreateUserId());
        resourceModel.setApplyUserName(formDesign.getCreateUserName());
        resourceModel.setApplyDeptId(formDesign.getCreateDeptId());
        resourceModel.setApplyDeptName(formDesign.getCreateDeptName());
        resourceModel.setTime(DateTime.now().toString(DatePattern.NORM_DATETIME_PATTERN));
    }

    /**
     * @Description: 生成表单的角色列表
     */
    private List<RlsyInfo> processRlsyCode(FormDesign formDesign, ResourcePosition position) {
        List<RlsyInfo> rlsyInfos = new ArrayList<>();
        String title = formDesign.getTitle();
        processCreateRlsyInfo(title, rlsyInfos, formDesign, position);
        return rlsyInfos;
    }

    /**
     * @Description: 处理角色
     */
    private void processCreateRlsyInfo(String title, List<RlsyInfo> rlsyInfos, FormDesign formDesign, ResourcePosition position) {
        // The single role is named after the title plus '角色' and is typed 'view'.
        RlsyInfo createRlsyInfo = new RlsyInfo();
        createRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        createRlsyInfo.setRlsyName(title + "角色");
        createRlsyInfo.setType("view");
        rlsyInfos.add(createRlsyInfo);

        //处理角色授权
        rlsyInfos.forEach(rlsy -> processNode(rlsy, formDesign, position));
    }

    /**
     * @Description: 处理角色授权
     */
    private void processNode(RlsyInfo rlsyInfo, FormDesign formDesign, ResourcePosition position) {
        // Every role gets an authorization from the same form permission, through a generator that
        // is built once per role.
        FormPermission formPermission = formDesign.getPermission();
        AuthorizedGenerator generator = new NoFlowFormSysRoleAuthorizedGenerator(formPermission);
        Authorized authorized = generator.gen();

        // 更新编码
        List<String> resourceCodeList = Lists.newArrayList();
        // Replaces any previous codes with only the position code.
        resourceCodeList.add(position.getCode());
        rlsyInfo.setResourceCode(resourceCodeList);
        rlsyInfo.setAuthorized(authorized);
    }
}
