/*
 * Manages applications: it stores Application records through ApplicationDao, registers each new
 * application as a top-level node in the resource tree held by ResourceManager, and builds
 * per-user menus. The mobile methods ask ResourceManager which resources a user may see and keep
 * only matching applications or menu entries. The PC navigation method walks the stored
 * application menu recursively, dispatching on each entry's ext type to a dashboard, non-flow
 * form, flow form or group builder. Each of those builders checks permission items through
 * AuthorizedUtils against a LoginUserVO that is loaded once per request and shared by every check.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.helper.PushResourceService;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedUtils;
import com.sylarix.resource.handle.sysroleauthorized.DashboardSysRoleAuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.FlowFormSysRoleAuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.NoFlowFormSysRoleAuthorizedGenerator;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.resource.model.BriefResource;
import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.resource.model.ResourceMenuModel;
import com.sylarix.workflow.UiasResource;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApplicationServiceImpl implements ApplicationService{

    private static final Logger log = LoggerFactory.getLogger(ApplicationServiceImpl.class);
    @Autowired
    private ApplicationDao applicationDao;
    @Autowired
    private ResourceService resourceService;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private ApplicationMenuService applicationMenuService;

    @Autowired
    private PushResourceService pushResourceService;
    @Autowired
    private DashboardService dashboardService;
    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private LoginUserService loginUserService;

    @Override
    public void save(Application application) {
        // Loads the whole resource menu by passing null, then keeps only top-level nodes, which
        // are those whose parent id is "0".
        ResourceMenuModel resourceMenuModel = resourceManager.getResourceMenu(null);
        List<ResourceInfoModel> resourceInfoModelList = resourceMenuModel.getResourceInfo();
        List<ResourceInfoModel> parentResoutceList = resourceInfoModelList.stream()
                .filter(a -> "0".equals(a.getResourcePid())).collect(Collectors.toList());
        UiasResource uiasResource=new UiasResource();
        uiasResource.setName(application.getTitle());
        uiasResource.setUrl("");
        uiasResource.setAuthor(application.getCreateUserId());
        // The resourceId set here is an anchor, not the new node's id. With no top-level nodes the
        // anchor and order stay empty; otherwise the new node goes after the last top-level node
        // in list order. For example, with top-level nodes A then B, the anchor is B and the order
        // is "after".
        if(CollUtil.isEmpty(parentResoutceList)){
            uiasResource.setSuperId("0");
            uiasResource.setResourceId("");
            uiasResource.setOrder("");
        }else {
            ResourceInfoModel resourceInfoModel = parentResoutceList.get(parentResoutceList.size()-1);
            log.info("获取到最后一个一级节点:{}", JSON.toJSONString(resourceInfoModel));
            uiasResource.setSuperId("0");
            uiasResource.setResourceId(resourceInfoModel.getResourceId());
            uiasResource.setOrder("after");
        }
        // The resource must be added before the application is saved, because the resourceId it
        // returns is stored on the application and later links it to permission data.
        JSONObject result= resourceManager.addResource(uiasResource);
        application.setResourceId(result.getString("resourceId"));
        application.setCreateTime(DateUtil.formatDateTime(new Date()));
        applicationDao.save(application);
        // The menu record and the push both read the application's id after the save. The new
        // application starts with an empty menu so that later getByApplicationId lookups find a
        // record.
        ApplicationMenu applicationMenu=new ApplicationMenu();
        applicationMenu.setApplicationId(application.getId());
        List<ApplicationResourceModel> applicationResourceModelList = Lists.newArrayList();
        applicationMenu.setMenu(applicationResourceModelList);
        applicationMenuService.update(applicationMenu);
        pushResourceService.pushApplication(application.getId());
    }

    @Override
    public void update(Application application) {
        // The record is saved exactly as given. Unlike retitle, nothing in the resource tree is
        // updated here.
        applicationDao.save(application);
    }

    @Override
    public Application getById(String applicationId) {
        Optional<Application> applicationOptional = applicationDao.findById(applicationId);
        if(applicationOptional.isPresent()){
            return applicationOptional.get();
        }else{
            throw new FormException("应用未找到");
        }
    }

    @Override
    public void deleteById(String applicationId) {
        applicationDao.deleteById(applicationId);
    }

    @Override
    public Iterable<Application> getByCreateUserId(String userId) {
        return applicationDao.getByCreateUserId(userId);
    }

    @Override
    public void retitle(Application application) {
        Optional<Application> applicationOptional = applicationDao.findById(application.getId());
        if(applicationOptional.isPresent()){
            Application applicationdb = applicationOptional.get();
            UiasResource uiasResource=new UiasResource();
            uiasResource.setResourceId(application.getResourceId());
            uiasResource.setName(application.getTitle());
            uiasResource.setResourceName(application.getTitle());
            resourceService.updateResource(uiasResource);
            applicationdb.setTitle(application.getTitle());
            applicationDao.save(applicationdb);
        }else{
            throw new FormException("未找到应用id");
        }
    }

    @Override
    public List<ApplicationResourceModel> getMenu(String applicationId) {
        Optional<Application> applicationOptional = applicationDao.findById(applicationId);
        if(!applicationOptional.isPresent()){
            throw new FormException("应用未找到");
        }
        // The application's existence is checked first, so an unknown id fails with FormException
        // before the resource service is asked for its menu.
        List<ApplicationResourceModel> applicationResourceModelList = resourceService.getApplicationMenu(applicationOptional.get());
        return applicationResourceModelList;
    }

    @Override
    public List<Application> getApplicationFromMobile(String userId) {
        List<Application> resultApplication=Lists.newArrayList();
        ResourceMenuModel resourceMenuModel = resourceManager.getResourceMenuByUserId(userId);
        // Status "1" means success. A failed status is tolerated only when the message is "接口无数据";
        // in that case a null or empty resource list makes the method return an empty list.
        if(!"1".equals(resourceMenuModel.getStatus()) && !"接口无数据".equals(resourceMenuModel.getMsg())){
            throw new FormException("调用统一授权接口报错");
        }
        List<ResourceInfoModel> resourceInfoModelList = resourceMenuModel.getResourceInfo();
        Iterable<Application> allApplicationList = applicationDao.findAll();
        // Each application is matched only against the top level of the returned resource list,
        // not against nested nodes. The match is a linear search, so the cost grows as
        // applications times resources.
        if(CollUtil.isNotEmpty(resourceInfoModelList) && CollUtil.isNotEmpty(allApplicationList)){
            allApplicationList.forEach(app->{
                Optional<ResourceInfoModel> optionalExist = resourceInfoModelList.stream()
                        .filter(resourceInfo -> resourceInfo.getResourceId().equals(app.getResourceId())).findFirst();
                if(optionalExist.isPresent()){
                    resultApplication.add(app);
                }
            });
        }
        return resultApplication;
    }

    @Override
    public List<ApplicationResourceModel> getApplicationByPidFromMobile(String userId,String applicationId,String pid) {
        ResourceMenuModel resourceMenuModel = resourceManager.getResourceMenuByUserIdAndPid(userId,pid);
        // Unlike the application list above, a "接口无数据" response is not tolerated here and fails
        // the call.
        if(!"1".equals(resourceMenuModel.getStatus())){
            throw new FormException("调用统一授权接口报错");
        }
        List<ResourceInfoModel> resourceInfoModelList = resourceMenuModel.getResourceInfo();
        Optional<ApplicationMenu> applicationMenuOptional= applicationMenuService.getByApplicationId(applicationId);
        // Returns null, not an empty list, when the user has no resources or the application has
        // no menu record.
        if(CollUtil.isNotEmpty(resourceInfoModelList) && applicationMenuOptional.isPresent()){
            List<ResourceInfoModel> allResourceInfoModelList = Lists.newArrayList();
            //将所有层级的节点都放入allResourceInfoModelList中
            processResource(allResourceInfoModelList,resourceInfoModelList);
            List<ApplicationResourceModel> applicationResourceModelList = applicationMenuOptional.get().getMenu();
            // Entries whose resourceId appears nowhere in the flattened tree are marked hidden.
            // For a found "group", each child is checked the same way, and only visible children
            // are kept. This changes the menu objects fetched from the menu service directly.
            // Found non-group entries keep whatever display flag they already had.
            for(int i=0;i<applicationResourceModelList.size();i++){
                ApplicationResourceModel applicationResourceModel = applicationResourceModelList.get(i);
                Optional<ResourceInfoModel> optionalExist = allResourceInfoModelList.stream()
                        .filter(a -> a.getResourceId().equals(applicationResourceModel.getResourceId())).findFirst();
                if(!optionalExist.isPresent()){
                    applicationResourceModel.setDisplay(false);
                }else{
                    if("group".equals(applicationResourceModel.getExt()) && CollUtil.isNotEmpty(applicationResourceModel.getChildren())){
                        for(int j=0;j<applicationResourceModel.getChildren().size();j++){
                            ApplicationResourceModel childApplicationResourceModel = applicationResourceModel.getChildren().get(j);
                            Optional<ResourceInfoModel> optionalChildExist = allResourceInfoModelList.stream()
                                    .filter(a -> a.getResourceId().equals(childApplicationResourceModel.getResourceId())).findFirst();
                            if(!optionalChildExist.isPresent()){
                                childApplicationResourceModel.setDisplay(false);
                            }
                        }
                        applicationResourceModel.setChildren(applicationResourceModel.getChildren().stream()
                                .filter(a->a.getDisplay()).collect(Collectors.toList()));
                    }
                }
            }
            // For example, with entries X, a group G holding children c1 and c2, and user
            // resources {G, c1}, X is hidden and G is returned with only c1.
            return applicationResourceModelList.stream().filter(a->a.getDisplay())
                    .collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public List<BriefResource> getApplicationNavigationResourcesOfPc(String userId, String deptId, String applicationId) {
        // 1. 查询应用菜单
        Optional<List<ApplicationResourceModel>> menusOptional = applicationMenuService.getByApplicationId(applicationId)
                .map(ApplicationMenu::getMenu);

        // 2. 用户信息
        LoginUserVO loginUserVO = loginUserService.getLoginUser(userId, deptId);

        // 3. 处理结果
        return menusOptional.map(Collection::stream)
                .map(stream -> stream.flatMap(menu -> getMenuResources(menu, loginUserVO).stream()))
                .map(stream -> stream.collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    /**
     * A switch on a String throws NullPointerException for a null value, so every menu entry needs
     * a non-null ext. Unknown types contribute nothing.
     */
    public List<BriefResource> getMenuResources(ApplicationResourceModel menu, LoginUserVO currentUser) {
        List<BriefResource> resources;

        switch (menu.getExt()) {
            case "dashboard":
                resources = getDashboardResources(menu, currentUser);
                break;
            case "noFlow":
                resources = getNoFlowFormResources(menu, currentUser);
                break;
            case "flow":
                resources = getFlowFormResources(menu, currentUser);
                break;
            case "group":
                resources = getGroupResources(menu, currentUser);
                break;
            // 如果后续添加了新的类型，可以在这里继续添加case
            default:
                resources = Collections.emptyList();
        }

        return resources;
    }

    /**
     * Recurses through getMenuResources, so groups can nest to any depth. A group is emitted only
     * if at least one descendant survives its permission check. For example, a group with two
     * dashboards, one denied, yields the group with one child, and a group whose children are all
     * denied disappears.
     */
    public List<BriefResource> getGroupResources(ApplicationResourceModel menu, LoginUserVO currentUser) {
        List<BriefResource> subResources = menu.getChildren() != null ?
                menu.getChildren().stream()
                        .flatMap(subMenu -> getMenuResources(subMenu, currentUser).stream())
                        .collect(Collectors.toList()) :
                Collections.emptyList();

        if (subResources.size() > 0) {
            return Collections.singletonList(new BriefResource(menu.getId(), menu.getName(), menu.getExt(), subResources));
        }
        return Collections.emptyList();
    }

    public List<BriefResource> getDashboardResources(ApplicationResourceModel menu, LoginUserVO currentUser) {
        // The menu entry's id doubles as the dashboard id. A missing dashboard and a failed
        // permission check both give an empty result.
        Dashboard dashboard = dashboardService.getById(menu.getId());
        if (dashboard == null) {
            return ImmutableList.of();
        }

        AuthorizedGenerator generator = new DashboardSysRoleAuthorizedGenerator(dashboard);
        if (!AuthorizedUtils.isPermissionValid(generator.getFormPermissionItems(), currentUser)) {
            return ImmutableList.of();
        }

        return ImmutableList.of(new BriefResource(menu.getId(), menu.getName(), menu.getExt()));
    }

    public List<BriefResource> getNoFlowFormResources(ApplicationResourceModel menu, LoginUserVO currentUser) {
        // A missing form and a denied permission both end up as false through orElse, so either
        // way the entry is dropped.
        boolean isValid = formDesignService.find(menu.getId())
                .map(
                        form -> {
                            AuthorizedGenerator generator = new NoFlowFormSysRoleAuthorizedGenerator(form.getPermission());
                            return AuthorizedUtils.isPermissionValid(generator.getFormPermissionItems(), currentUser);
                        }
                )
                .orElse(false);

        if (isValid) {
            return ImmutableList.of(new BriefResource(menu.getId(), menu.getName(), menu.getExt()));
        }

        return Collections.emptyList();
    }

    public List<BriefResource> getFlowFormResources(ApplicationResourceModel menu, LoginUserVO currentUser) {
        // The menu entry's id is the form id, and it also serves as the prefix for the generated
        // page ids.
        String formId = menu.getId();

        Optional<FormDesign> formOptional = formDesignService.find(formId);
        if (!formOptional.isPresent()) {
            return Collections.emptyList();
        }

        List<BriefResource> subResources = Lists.newArrayList();
        FormDesign form = formOptional.get();

        // 检查草稿页的权限
        if (isFlowFormPageValid("create", form, currentUser)) {
            subResources.add(new BriefResource(formId + "_draft-list", "草稿列表", null));
        }

        // 检查处理页的权限
        if (isFlowFormPageValid("processor", form, currentUser)) {
            subResources.add(new BriefResource(formId + "_todo-list", "待办列表", null));
            subResources.add(new BriefResource(formId + "_done-list", "已办列表", null));
        }

        // 检查查看页的权限
        if (isFlowFormPageValid("view", form, currentUser)) {
            subResources.add(new BriefResource(formId + "_search-list", "查询列表", null));
        }

        // A flow form the user can reach through no page type is left out entirely, rather than
        // shown with no children.
        if (subResources.size() > 0) {
            return ImmutableList.of(new BriefResource(menu.getId(), menu.getName(), menu.getExt(), subResources));
        }
        return Collections.emptyList();
    }

    public boolean isFlowFormPageValid(String rlsyType, FormDesign formDesign, LoginUserVO currentUser) {
        // 按页面类型校验权限
        RlsyInfo draftRlsy = new RlsyInfo();
        draftRlsy.setType(rlsyType);

        // The flow configs are converted again on each call. Because getFlowFormResources calls
        // this three times, one form is converted three times per menu entry.
        List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);

        AuthorizedGenerator gen = new FlowFormSysRoleAuthorizedGenerator(draftRlsy, flowConfigs, formDesign);
        return AuthorizedUtils.isPermissionValid(gen.getFormPermissionItems(), currentUser);
    }

    /**
     * Works depth first: each level's whole list is added before recursing into each node's
     * children, so every parent comes before its descendants. A null or empty child list ends that
     * branch.
     */
    private void processResource(List<ResourceInfoModel> allResourceInfoModelList, List<ResourceInfoModel> resourceInfoModelList) {
        if(CollUtil.isNotEmpty(resourceInfoModelList)){
            allResourceInfoModelList.addAll(resourceInfoModelList);
            for(ResourceInfoModel resourceInfoModel:resourceInfoModelList){
                processResource(allResourceInfoModelList,resourceInfoModel.getResourceInfo());
            }
        }
    }

}
