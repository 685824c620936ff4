/*
 * Publishes form designs and dashboards to a remote resource centre through ResourceManager, and
 * reads that centre's menu tree back for an application. Each publish path loads the newest stored
 * ResourceModel for the source id and converts the source into a new model with a handler. It
 * sends the model only when diff finds that the rlsy config or the position changed. processResult
 * then checks the reply and copies any returned resourceId into the navigation position.
 * sendResources also rebuilds the form's local FormMenu rows on every call, and getApplicationMenu
 * assembles a nested tree from one flat list linked by resourcePid.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormMenu;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.model.rescource.MenuResource;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.core.service.FormMenuService;
import com.sylarix.core.service.ResourceModelService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.resource.handle.DashboardToResourceModelHandler;
import com.sylarix.resource.handle.FormDesignToResourceModelHandler;
import com.sylarix.resource.handle.FormDesignToResourceModelWithoutWorkflowHandler;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.resource.model.ResourceMenuModel;
import com.sylarix.workflow.UiasResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源发布与编辑
 **/
@Service
public class ResrouceSerivceImpl implements ResourceService {

    private static final Logger log = LoggerFactory.getLogger(ResrouceSerivceImpl.class);

    /**
     * Loads the newest stored model for a source id, and stores models after conversion or
     * publishing.
     */
    @Autowired
    private ResourceModelService resourceModelService;

    @Autowired
    private FormDesignToResourceModelWithoutWorkflowHandler formDesignToResourceModelWithoutWorkflowHandler;

    @Autowired
    private FormDesignToResourceModelHandler formDesignToResourceModelHandler;

    @Autowired
    private DashboardToResourceModelHandler dashboardToResourceModelHandler;

    @Autowired
    private FormMenuService formMenuService;

    @Autowired
    public UrlBuild urlBuild;

    /**
     * Carries all remote calls of this class; sendResource replies are read for status, msg and
     * resourceId.
     */
    @Autowired
    public ResourceManager resourceManager;

    @Override
    public void sendResources(FormDesign formDesign) {
        // Newest stored model for this form id, or null when none exists. With null, the JSON
        // round trip on the next line also yields null, so diff reports a change and the form is
        // published.
        ResourceModel existResourceModel = resourceModelService.findOneByCreateTimeDesc(formDesign.getId());
        // 深拷贝，用作资源比对
        ResourceModel existResourceModelReplica = JSON.parseObject(JSON.toJSONString(existResourceModel),ResourceModel.class);
        log.info("判断是否发布过资源:{}",JSON.toJSONString(existResourceModel));
        log.info("开始实体转换..");
        // The handler receives the stored object itself, while diff gets the copy taken before
        // this call, so whatever the handler does to that object cannot hide a change.
        ResourceModel resourceModel = formDesignToResourceModelHandler.formDesignToResourceModel(formDesign,existResourceModel);
        log.info("结束实体转换..:{},下一步资源入库",JSON.toJSONString(resourceModel));
        // 直接保存菜单，不用判断资源是否改变
        saveFormMenu(formDesign,resourceModel);
        // 比对更新来的资源和已存在的资源，发布成功后入库
        boolean isPublicResource = diff(existResourceModelReplica,resourceModel);
        // A failed publish throws out of processResult, so the saveOrUpdate below is skipped; the
        // menus were already written before the publish was tried.
        if(isPublicResource) {
            // 发布资源
            JSONObject responseJson = resourceManager.sendResource(resourceModel);
            String reponseStatus = responseJson.getString("status");
            processResult(formDesign.getNavigationPosition(), responseJson, reponseStatus);
        }
        // Reached whether or not anything was published, so on this path an unchanged model is
        // still saved.
        resourceModelService.saveOrUpdate(resourceModel);
    }

    /**
     * Only rlsyConfig and position are compared, as fastjson strings. A change in any other field
     * never triggers a publish. A null previous model always returns true.
     */
    private boolean diff(ResourceModel existResourceModel, ResourceModel resourceModel) {
        log.info("对比资源，是否需要发布");
        // 不存在资源，需要发布
        if(existResourceModel == null) {
            log.info("资源不存在，需要发布");
            return true;
        }
        // Both sides are serialised by fastjson, so lists compare element by element and in order:
        // the same rlsy entries or position resources in another order count as a change and
        // trigger a publish.
        String existResourceStr = JSON.toJSONString(existResourceModel.getRlsyConfig());
        String resourceStr = JSON.toJSONString(resourceModel.getRlsyConfig());
        String existPositionStr = JSON.toJSONString(existResourceModel.getPosition());
        String positionStr = JSON.toJSONString(resourceModel.getPosition());
        // 新更新的资源和已存在的资源相同，不需要重新发布
        if(resourceStr.equals(existResourceStr) && existPositionStr.equals(positionStr)) {
            log.info("资源相同，不需要重新发布");
            return false;
        }
        log.info("资源不相同，需要重新发布");
        return true;
    }

    @Override
    public void sendResourcesWithoutWorkFlow(FormDesign formDesign) {
        ResourceModel existResourceModel = resourceModelService.findOneByCreateTimeDesc(formDesign.getId());
        // 深拷贝，用作资源比对
        ResourceModel existResourceModelReplica = JSON.parseObject(JSON.toJSONString(existResourceModel),ResourceModel.class);
        log.info("判断是否发布过资源:{}",JSON.toJSONString(existResourceModel));
        log.info("开始实体转换..");
        // Uses the converter variant without workflow; unlike sendResources, no FormMenu rows are
        // rebuilt here.
        ResourceModel resourceModel = formDesignToResourceModelWithoutWorkflowHandler.formDesignToResourceModelWithoutWorkflow(formDesign,existResourceModel);
        log.info("结束实体转换..:{},下一步资源入库",JSON.toJSONString(resourceModel));
        // 比对更新来的资源和已存在的资源
        boolean isPublicResource = diff(existResourceModelReplica,resourceModel);
        // When nothing changed, this path stores nothing, unlike sendResources. The model is
        // stored only once processResult has accepted the status, so a failed publish is sent
        // again next time.
        if(isPublicResource) {
            // 发布资源
            JSONObject responseJson = resourceManager.sendResource(resourceModel);
            // 返回受控状态码
            String reponseStatus = responseJson.getString("status");
            // 返回资源id更新到navigationPosition中
            processResult(formDesign.getNavigationPosition(), responseJson, reponseStatus);
            // 入库
            resourceModelService.saveOrUpdate(resourceModel);
        }
    }

    /**
     * Checks a sendResource reply and, on success, writes the returned resourceId into the given
     * position in place, so after return the caller's FormDesign or Dashboard carries the new id.
     */
    private void processResult(NavigationPosition navigationPosition, JSONObject responseJson, String reponseStatus) {
        // Only status "1" counts as success. A missing status or any other value throws
        // FormException carrying the remote msg.
        if("1".equals(reponseStatus) == false) {
            log.error("发送资源菜单失败，返回错误:"+responseJson.getString("msg"));
            throw new FormException(responseJson.getString("msg"));
        }

        if(responseJson.containsKey("resourceId")) {
            String resourceId = responseJson.getString("resourceId");
            // An absent or empty resourceId leaves the position's existing resourceId unchanged.
            if(StrUtil.isNotEmpty(resourceId)) {
                navigationPosition.setResourceId(resourceId);
            }
        }
    }

    /**
     * Writes the reply's resourceId back without reading any status; a reply without resourceId
     * sets the resource's id to null.
     */
    @Override
    public void addResource(UiasResource uiasResource) {
        // 资源中心追加菜单
        JSONObject result  = resourceManager.addResource(uiasResource);
        // 返回id回写
        uiasResource.setResourceId(result.getString("resourceId"));
    }

    @Override
    public void moveResource(UiasResource uiasResource) {
        resourceManager.moveResource(uiasResource);
    }

    @Override
    public void updateResource(UiasResource uiasResource) {
        // 注意，要更新的字段是resourceName
        uiasResource.setResourceName(uiasResource.getName());
        // Sent after the copy above, so the remote side receives the current name in resourceName.
        resourceManager.updateResource(uiasResource);
    }

    @Override
    public List<ApplicationResourceModel> getApplicationMenu(Application application) {
        List<ApplicationResourceModel> applicationResourceModelList = new ArrayList<>();

        // 获取所有菜单
        ResourceMenuModel allResourceMenuModel = resourceManager.getResourceMenu("");
        // All tree building below scans this one list in memory; no further remote calls are made.
        List<ResourceInfoModel> allList = allResourceMenuModel.getResourceInfo();

        // 找到子应用
        Optional<ResourceInfoModel> applicationResrouceInfoOptional = allList.stream().filter(a -> application.getResourceId().equals(a.getResourceId())).findFirst();
        // The application's own node is only the starting point: the returned list holds its
        // descendants, not the node itself. An application whose resourceId is null fails in the
        // filter above with a NullPointerException before this check.
        if(applicationResrouceInfoOptional.isPresent() == false) {
            throw new FormException("应用菜单未找到");
        }

        // 找到子应用下的子节点
        fullApplicationResourceModel(applicationResrouceInfoOptional.get(),allList,applicationResourceModelList);
        // Example: application A with entries B (pid A), C (pid B) and D (pid A) returns [B with
        // children [C], D with no children]; an application without children returns an empty
        // list.
        return applicationResourceModelList;
    }

    @Override
    public void sendDashboardResources(Dashboard dashboard) {

        ResourceModel existResourceModel = null;

        // A dashboard without an id has never been stored, so the lookup is skipped. diff then
        // sees null and the dashboard is always published.
        if(StrUtil.isEmpty(dashboard.getId())) {
            existResourceModel = null;
        } else {
            existResourceModel = resourceModelService.findOneByCreateTimeDesc(dashboard.getId());
        }

        // 深拷贝，用作资源比对
        ResourceModel existResourceModelReplica = JSON.parseObject(JSON.toJSONString(existResourceModel),ResourceModel.class);
        log.info("判断是否发布过资源:{}",JSON.toJSONString(existResourceModel));
        log.info("开始实体转换..");
        // Dashboards get no FormMenu rows, and, as in the no-workflow path, the model is stored
        // only after a successful publish, so a failed publish is tried again next time.
        ResourceModel resourceModel = dashboardToResourceModelHandler.dashboardToResourceModel(dashboard,existResourceModel);
        log.info("结束实体转换..:{},下一步资源入库",JSON.toJSONString(resourceModel));
        // 比对更新来的资源和已存在的资源
        boolean isPublicResource = diff(existResourceModelReplica,resourceModel);
        if(isPublicResource) {
            // 发布资源
            JSONObject responseJson = resourceManager.sendResource(resourceModel);
            // 返回受控状态码
            String reponseStatus = responseJson.getString("status");
            // 返回资源id更新到navigationPosition中
            processResult(dashboard.getNavigationPosition(), responseJson, reponseStatus);
            // 入库
            resourceModelService.saveOrUpdate(resourceModel);
        }

    }

    @Override
    public void moveApplicationResource(UiasResource uiasResource) {
        resourceManager.moveApplicationResource(uiasResource);
    }

    /**
     * The direct children of the application form the returned top-level list. Deeper levels are
     * nested through pullchildApplicationResource.
     */
    private void fullApplicationResourceModel(ResourceInfoModel superResourceInfoModel, List<ResourceInfoModel> allList, List<ApplicationResourceModel> applicationResourceModelList) {

        // Same matching as pullchildApplicationResource, except that matches go into the caller's
        // result list instead of into a parent's children.
        String superResourceId = superResourceInfoModel.getResourceId();

        // Children keep the order they have in the flat list.
        List<ResourceInfoModel> childrenList = allList.stream().filter(a -> superResourceId.equals(a.getResourcePid())).collect(Collectors.toList());
        if(CollUtil.isNotEmpty(childrenList)) {
            childrenList.forEach(a -> {
                ApplicationResourceModel applicationResourceModel = new ApplicationResourceModel();
                // Both id and resourceId carry the remote resourceId.
                applicationResourceModel.setId(a.getResourceId());
                applicationResourceModel.setResourceId(a.getResourceId());
                applicationResourceModel.setName(a.getResourceName());
                applicationResourceModel.setExt(a.getExt());
                // Every node gets an empty mutable list before recursing so the next level can
                // append to it; leaves therefore end with an empty list, not null.
                List<ApplicationResourceModel> children = Lists.newArrayList();
                applicationResourceModel.setChildren(children);
                applicationResourceModelList.add(applicationResourceModel);

                // 递归获取下级菜单
                pullchildApplicationResource(a,applicationResourceModel,allList);
            });
        }
    }

    /**
     * Each level rescans the whole flat list. The resourcePid links must form no cycle, or the
     * recursion never ends.
     */
    private void pullchildApplicationResource(ResourceInfoModel superResourceInfoModel, ApplicationResourceModel superApplicationResourceModel, List<ResourceInfoModel> allList) {
        String superResourceId = superResourceInfoModel.getResourceId();
        List<ResourceInfoModel> childrenList = allList.stream().filter(a -> superResourceId.equals(a.getResourcePid())).collect(Collectors.toList());
        if(CollUtil.isNotEmpty(childrenList)) {
            childrenList.forEach(a -> {
                ApplicationResourceModel applicationResourceModel = new ApplicationResourceModel();
                applicationResourceModel.setId(a.getResourceId());
                applicationResourceModel.setResourceId(a.getResourceId());
                applicationResourceModel.setName(a.getResourceName());
                applicationResourceModel.setExt(a.getExt());

                List<ApplicationResourceModel> children = Lists.newArrayList();
                applicationResourceModel.setChildren(children);
                // Appends to the list created for the parent node one level up, which is why each
                // node's children list is set before the recursive call.
                superApplicationResourceModel.getChildren().add(applicationResourceModel);

                // 递归获取下级菜单
                pullchildApplicationResource(a,applicationResourceModel,allList);
            });
        }
    }

    /**
     * 根据resourceModel构建并缓存表单菜单数据，替换该表单之前的菜单
     */
    private void saveFormMenu(FormDesign formDesign, ResourceModel resourceModel) {
        log.info("调用saveFormMenu方法");
        List<FormMenu> formMenuList = new ArrayList<>();
        // 首先构建第一层菜单
        FormMenu firstLayerMenu = new FormMenu();
        // Requires a position and an rlsy config list on the model, and every rlsy entry needs
        // authorized with non-null user, deptId and roleId lists, because the streams below call
        // stream() on them.
        firstLayerMenu.setCode(resourceModel.getPosition().getCode());
        // A pidCode of "0" marks the root entry. Sub-menus point to it through its code.
        firstLayerMenu.setPidCode("0");
        firstLayerMenu.setTitle(resourceModel.getPosition().getName());
        // Menus are keyed by the model's workId, the same id used to delete the earlier menus at
        // the end.
        firstLayerMenu.setFormDesignId(resourceModel.getWorkId());
        // 第一层是整个表单的权限，所以把所有需要资源的人都放进来，去重
        firstLayerMenu.setUserIds(
                resourceModel.getRlsyConfig().stream().flatMap(a -> a.getAuthorized().getUser().stream()).distinct().collect(Collectors.toList()).stream().map(b -> b.getUserId()).collect(Collectors.toList())
        );
        // deptIds and roles are deduplicated on the ids themselves, whereas the userIds above are
        // deduplicated on the user objects before mapping to userId, so whether a repeated userId
        // is removed there depends on the user type's equals.
        firstLayerMenu.setDeptIds(
                resourceModel.getRlsyConfig().stream().flatMap(a -> a.getAuthorized().getDeptId().stream()).distinct().collect(Collectors.toList())
        );
        firstLayerMenu.setRoles(
                resourceModel.getRlsyConfig().stream().flatMap(a -> a.getAuthorized().getRoleId().stream()).distinct().collect(Collectors.toList())
        );
        // 部门-岗位单独处理，取经办人的部门-岗位
        Optional<RlsyInfo> rlsyConfigOptionnal= resourceModel.getRlsyConfig().stream().filter(a -> "processor".equals(a.getType())).findFirst();
        // Only the first entry typed processor is read; if there is none or its deptRole list is
        // empty, deptRoles stays unset on the root menu.
        if(rlsyConfigOptionnal.isPresent() && CollUtil.isNotEmpty(rlsyConfigOptionnal.get().getAuthorized().getDeptRole())) {
            firstLayerMenu.setDeptRoles(rlsyConfigOptionnal.get().getAuthorized().getDeptRole());
        }
        // The root is added first, so it is saved before its sub-menus.
        formMenuList.add(firstLayerMenu);
        // 构建子菜单
        List<MenuResource> menuResources = resourceModel.getPosition().getResources();
        // With no position resources, only the root menu is stored.
        if(CollUtil.isNotEmpty(menuResources)) {
            menuResources.stream().forEach(a -> {
                FormMenu secondLayerMenu = new FormMenu();
                secondLayerMenu.setFormDesignId(firstLayerMenu.getFormDesignId());
                secondLayerMenu.setTitle(a.getName());
                secondLayerMenu.setCode(a.getCode());
                // Every sub-menu hangs directly under the root; no deeper nesting is built here.
                secondLayerMenu.setPidCode(firstLayerMenu.getCode());
                // The first rlsy entry whose resourceCode contains this menu code wins. Later
                // matches are ignored.
                Optional<RlsyInfo> rlsyConfigOptional = resourceModel.getRlsyConfig().stream().filter(b -> b.getResourceCode().contains(a.getCode())).findFirst();
                // 子菜单是有可能没有权限信息的
                if(rlsyConfigOptional.isPresent()) {
                    RlsyInfo rlsyInfo = rlsyConfigOptional.get();
                    // userIds are set only when non-empty. deptIds, roles and deptRoles are copied
                    // as they are, even if null or empty.
                    if(CollUtil.isNotEmpty(rlsyInfo.getAuthorized().getUser())) {
                        secondLayerMenu.setUserIds(rlsyInfo.getAuthorized().getUser().stream().map(c -> c.getUserId()).collect(Collectors.toList()));
                    }
                    secondLayerMenu.setDeptIds(rlsyInfo.getAuthorized().getDeptId());
                    secondLayerMenu.setRoles(rlsyInfo.getAuthorized().getRoleId());
                    secondLayerMenu.setDeptRoles(rlsyInfo.getAuthorized().getDeptRole());
                }

                formMenuList.add(secondLayerMenu);
            });
        }
        log.info("删除之前的菜单差：条件---{}",resourceModel.getWorkId());
        // All earlier menus of this form are deleted first, then the new set is saved. Calling
        // this again replaces the menus instead of adding to them.
        formMenuService.deleteByFormDesignId(resourceModel.getWorkId());
        log.info("");
        // Saved with one call per menu, in list order, root first.
        formMenuList.forEach(a -> formMenuService.save(a));
    }
}
