/*
 * Turns a workflow form design into a ResourceModel: a navigation position that holds four list
 * menus (draft, to-do, done, query) and three roles (create, processor, view). Each role is tied
 * to the menus whose type matches its own, then given an authorization built from the role, the
 * form's flow configs and the form itself. On update, the existing position code, menus and roles
 * are reused, and only the role-to-menu codes and authorizations are recomputed. On create, every
 * code is a new UUID. In both cases the position code is written back to the form's navigation
 * position.
 */
package com.sylarix.resource.handle;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.IdUtil;

import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.MenuResource;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.ResourcePosition;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.FlowFormSysRoleAuthorizedGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FormDesignToResourceModelHandler {

    /**
     * 表单设计器表单转资源模型
     *
     * @param formDesign
     * @return
     */
    public ResourceModel formDesignToResourceModel(FormDesign formDesign, ResourceModel existResourceModel) {
        ResourceModel resourceModel = new ResourceModel();
        // 初始化resourceModel
        initResourceModel(formDesign, resourceModel);
        // 路由信息
        NavigationPosition navigationPostison = formDesign.getNavigationPosition();
        // position节点
        ResourcePosition position = new ResourcePosition();
        position.setResourceId(navigationPostison.getReference());
        position.setOrder(navigationPostison.getPosition());
        // No URL is set on the position here; the page URLs live on the menus that processPosition
        // creates.
        position.setName(formDesign.getTitle());
        // resouces数据
        List<MenuResource> menuResources = null;
        // 角色列表
        List<RlsyInfo> rlsyInfos = null;
        // Update path: the existing model must hold a position and a non-null role list; its menus
        // are kept as they are, so their codes stay stable.
        if (existResourceModel != null) {
            // 沿用已有的position编码和resources数据
            position.setCode(existResourceModel.getPosition().getCode());
            menuResources = existResourceModel.getPosition().getResources();

            //处理修改，更新角色编码
            rlsyInfos = existResourceModel.getRlsyConfig();
            // Each existing role is matched again by its type against the kept menus, so its
            // resource codes follow those menus.
            for (RlsyInfo rlsyInfo : rlsyInfos) {
                processNode(rlsyInfo, formDesign, menuResources);
            }
        } else {
            position.setCode(IdUtil.simpleUUID());
            // Menus must exist before roles, because each role's resource codes are taken from
            // these menu codes.
            menuResources = processPosition(formDesign);
            rlsyInfos = processRlsyCode(formDesign, menuResources);
        }
        // Writes the position code back into the form design's NavigationPosition, where the
        // caller can see it.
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
     * @param formDesign
     * @param resourceModel
     */
    private void initResourceModel(FormDesign formDesign, ResourceModel resourceModel) {
        // A new flowId on each call; workId and subId come from the form id and its sysId.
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
     * 生成表单的角色列表
     *
     * @param formDesign
     * @param menuResources
     * @return
     */
    private List<RlsyInfo> processRlsyCode(FormDesign formDesign, List<MenuResource> menuResources) {
        List<RlsyInfo> rlsyInfos = new ArrayList<>();
        String title = formDesign.getTitle();
        processCreateRlsyInfo(title, rlsyInfos, formDesign, menuResources);
        return rlsyInfos;
    }

    /**
     * 处理表单角色设置
     *
     * @param title
     * @param rlsyInfos
     * @param formDesign
     * @param menuResources
     */
    private void processCreateRlsyInfo(String title, List<RlsyInfo> rlsyInfos, FormDesign formDesign, List<MenuResource> menuResources) {
        RlsyInfo createRlsyInfo = new RlsyInfo();
        createRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        // With the title 'Leave' the three roles are 'Leave起草角色', 'Leave办理角色' and 'Leave查看角色',
        // each with its own UUID.
        createRlsyInfo.setRlsyName(title + "起草角色");
        createRlsyInfo.setType("create");

        RlsyInfo processorRlsyInfo = new RlsyInfo();
        processorRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        processorRlsyInfo.setRlsyName(title + "办理角色");
        processorRlsyInfo.setType("processor");

        RlsyInfo viewRlsyInfo = new RlsyInfo();
        viewRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        viewRlsyInfo.setRlsyName(title + "查看角色");
        viewRlsyInfo.setType("view");

        // The roles are added in create, processor, view order, and the forEach below then
        // authorizes all three in that order.
        rlsyInfos.add(createRlsyInfo);
        rlsyInfos.add(processorRlsyInfo);
        rlsyInfos.add(viewRlsyInfo);

        //处理角色授权
        rlsyInfos.forEach(rlsy -> processNode(rlsy, formDesign, menuResources));
    }

    /**
     * 处理角色授权
     *
     * @param rlsyInfo
     * @param formDesign
     * @param menuResources
     */
    private void processNode(RlsyInfo rlsyInfo, FormDesign formDesign, List<MenuResource> menuResources) {
        String rlsyInfoType = rlsyInfo.getType();
        String resourceType = changeResourceType(rlsyInfoType);
        // 根据position对应的resource编码
        List<MenuResource> draftMenuResourcesOptional = menuResources.stream()
                .filter(menu -> resourceType.contains(menu.getType())).collect(Collectors.toList());
        List<String> codeArr = processResouceCode(draftMenuResourcesOptional);
        // 更新编码
        rlsyInfo.setResourceCode(codeArr);

        // The flow configs are converted from the form design again for every role.
        List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);
        // A fresh generator for each role combines this role, the flow configs and the form
        // design; its result replaces the role's authorization.
        AuthorizedGenerator generator = new FlowFormSysRoleAuthorizedGenerator(rlsyInfo, flowConfigs, formDesign);
        rlsyInfo.setAuthorized(generator.gen());
    }

    /**
     * 角色类型转换为对应的资源类型
     *
     * @param rlsyInfoType
     * @return
     */
    private String changeResourceType(String rlsyInfoType) {
        String result;
        // Any type other than create, processor or view, including null, falls back to 'query',
        // the same as view.
        if("create".equals(rlsyInfoType)){
            result = "draft";
        }else if("processor".equals(rlsyInfoType)){
            result = "done|todo";
        }else if ("view".equals(rlsyInfoType)){
            result = "query";
        }else{
            result = "query";
        }
        return result;
    }

    /**
     * 提取资源编码
     *
     * @param draftMenuResourcesOptional
     * @return
     */
    private List<String> processResouceCode(List<MenuResource> draftMenuResourcesOptional) {
        // Keeps the input order, and any null codes are kept as they are.
        List<String> result = draftMenuResourcesOptional.stream().map(menu -> menu.getCode()).collect(Collectors.toList());
        return result;
    }

    /**
     * 生成草稿、待办、已办、查询菜单资源
     *
     * @param formDesign
     * @return
     */
    private List<MenuResource> processPosition(FormDesign formDesign) {
        // Each call creates four new menu codes; the only caller is the path with no existing
        // model.
        List<MenuResource> menuResources = new ArrayList<>();
        MenuResource draftPageMenu = new MenuResource();
        draftPageMenu.setName("草稿列表");
        draftPageMenu.setCode(IdUtil.simpleUUID());
        draftPageMenu.setType("draft");
        draftPageMenu.setUrl("/intellisense-form/draftList/" + formDesign.getId());

        MenuResource todoMenu = new MenuResource();
        todoMenu.setName("待办列表");
        todoMenu.setCode(IdUtil.simpleUUID());
        todoMenu.setType("todo");
        todoMenu.setUrl("/intellisense-form/todoList/" + formDesign.getId());


        MenuResource doneMenu = new MenuResource();
        doneMenu.setName("已办列表");
        doneMenu.setCode(IdUtil.simpleUUID());
        doneMenu.setType("done");
        doneMenu.setUrl("/intellisense-form/doneList/" + formDesign.getId());

        MenuResource searchPageMenu = new MenuResource();
        searchPageMenu.setName("查询列表");
        searchPageMenu.setCode(IdUtil.simpleUUID());
        searchPageMenu.setUrl("/intellisense-form/searchList/" + formDesign.getId());
        searchPageMenu.setType("query");

        menuResources.add(draftPageMenu);
        menuResources.add(todoMenu);
        menuResources.add(doneMenu);
        menuResources.add(searchPageMenu);
        return menuResources;
    }
}
