/*
 * Groups are created, renamed, deleted and promoted to standalone applications by editing the list
 * returned by an ApplicationMenu's getMenu, saving the menu through ApplicationMenuService.update,
 * and then calling pushResourceService.pushApplication for each affected application. pub and
 * rename also write the UIAS resource through ResourceService, and groupToApplication moves it
 * through ResourceManager. Each operation first loads the menu by application id and throws
 * FormException when there is none. A group is found by ext and id together, and only the first
 * match is used.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.core.service.GroupService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.data.ao.GroupToApplicationParamAO;
import com.sylarix.helper.PushResourceService;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.workflow.UiasResource;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Manages menu groups inside an application's menu. Groups are the menu entries with ext "group",
 * whose id equals the resource id. Every change is saved to the application menu and then pushed
 * to the workbench.
 */
@Service
public class GroupServiceImpl implements GroupService {
    @Autowired
    private ApplicationMenuService applicationMenuService;
    @Autowired
    private ResourceService resourceService;
    @Autowired
    private FormDesignDao formDesignDao;

    @Autowired
    private DashboardDao dashboardDao;
    @Autowired
    private ApplicationService applicationService;
    @Autowired
    private ResourceManager resourceManager;
    /**
     * Injected by the annotated setter below and used for the final workbench push of each change.
     */
    private PushResourceService pushResourceService;

    @Autowired
    public void setPushResourceService(PushResourceService pushResourceService) {
        this.pushResourceService = pushResourceService;
    }

    /**
     * The resource is added before the menu is looked up. If the application has no menu, the
     * exception comes after addResource has already run. The new group entry is appended at the
     * end of the top-level menu list.
     */
    @Override
    public void pub(UiasResource uiasResource) {
        //添加资源
        resourceService.addResource(uiasResource);
        /**
         * 分组推送工作台
         */
        ApplicationResourceModel groupApplicationResourceModel = new ApplicationResourceModel();
        groupApplicationResourceModel.setResourceId(uiasResource.getResourceId());
        groupApplicationResourceModel.setName(uiasResource.getName());
        // The "group" marker and id = resourceId are what rename and deleteGroup match on.
        groupApplicationResourceModel.setExt("group");
        groupApplicationResourceModel.setId(uiasResource.getResourceId());
        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(uiasResource.getApplicationId());
        if (!applicationMenuOptional.isPresent()) {
            throw new FormException("菜单分组未找到");
        }
        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        List<ApplicationResourceModel> applicationResourceModelList = applicationMenu.getMenu();
        applicationResourceModelList.add(groupApplicationResourceModel);
        applicationMenuService.update(applicationMenu);
        //推送工作台
        pushResourceService.pushApplication(uiasResource.getApplicationId());
    }

    /**
     * The resource table is updated before the group is located. With an empty menu list the
     * method returns after that update, with no menu change and no push. A missing group throws
     * after the resource was already renamed.
     */
    @Override
    public void rename(UiasResource uiasResource) {

        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(uiasResource.getApplicationId());
        if (!applicationMenuOptional.isPresent()) {
            throw new FormException("菜单分组未找到");
        }
        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        List<ApplicationResourceModel> applicationResourceModelList = applicationMenu.getMenu();
        //修改资源表
        resourceService.updateResource(uiasResource);
        /**
         * 更新分组的名字，推送工作台
         */
        if (CollUtil.isNotEmpty(applicationResourceModelList)) {
            // The name is changed on the list element itself, so saving applicationMenu afterwards
            // carries the new name.
            Optional<ApplicationResourceModel> groupAppliactionMenuOptional = applicationResourceModelList.stream().filter(a -> "group".equals(a.getExt()) && a.getId().equals(uiasResource.getResourceId())).findFirst();
            if (!groupAppliactionMenuOptional.isPresent()) {
                throw new FormException("分组未找到");
            }
            ApplicationResourceModel groupAppliactionMenu = groupAppliactionMenuOptional.get();
            groupAppliactionMenu.setName(uiasResource.getName());
            //修改工作台
            applicationMenuService.update(applicationMenu);
            //推送工作台
            pushResourceService.pushApplication(uiasResource.getApplicationId());
        }


    }

    /**
     * Returns the removed group's resourceId, or null when the menu list is empty; in that case
     * nothing is changed or pushed. Example: for a group holding one unpublished dashboard and one
     * unpublished form, both are deleted through their DAOs, the entry is removed, the menu saved
     * and the application pushed. If either child were published, nothing would be deleted and
     * FormException would be thrown.
     */
    @Override
    public String deleteGroup(String applicationId,String groupId) {
        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(applicationId);
        if (!applicationMenuOptional.isPresent()) {
            throw new FormException("菜单分组未找到");
        }
        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        List<ApplicationResourceModel> applicationResourceModelList = applicationMenu.getMenu();
        if (CollUtil.isNotEmpty(applicationResourceModelList)) {
            Optional<ApplicationResourceModel> groupAppliactionMenuOptional = applicationResourceModelList.stream().filter(a -> "group".equals(a.getExt()) && a.getId().equals(groupId)).findFirst();
            if (!groupAppliactionMenuOptional.isPresent()) {
                throw new FormException("分组未找到");
            }
            ApplicationResourceModel groupAppliactionMenu = groupAppliactionMenuOptional.get();
            /**
             *  1.判断分组是否可以删除
             *  2. 移除ApplicationMenu 中分组
             *  3. 删除分组下未发布的仪表盘和表单
             *  4. 推送工作台
             */
            AtomicBoolean isDelete = new AtomicBoolean(true);
            List<Dashboard> deleteDashboardList = Lists.newArrayList();
            List<FormDesign> deleteFormDesignList = Lists.newArrayList();
            if (CollUtil.isNotEmpty(groupAppliactionMenu.getChildren())) {
                groupAppliactionMenu.getChildren().forEach(a -> {
                    // Any child not marked "dashboard" is treated as a form design.
                    if ("dashboard".equals(a.getExt())) {
                        if (a.getDashboard().getIsPublic()) {
                            isDelete.set(false);
                        } else {
                            deleteDashboardList.add(a.getDashboard());
                        }
                    } else {
                        if (a.getFormDesign().getPublishStatus()) {
                            isDelete.set(false);
                        } else {
                            deleteFormDesignList.add(a.getFormDesign());
                        }
                    }
                });
                // Unpublished children are deleted only when no child is published; otherwise
                // nothing is deleted and the throw below follows.
                if (isDelete.get()) {
                    if(CollUtil.isNotEmpty(deleteDashboardList)){
                        deleteDashboardList.forEach(a->dashboardDao.delete(a));
                    }
                    if(CollUtil.isNotEmpty(deleteFormDesignList)){
                        deleteFormDesignList.forEach(a->formDesignDao.delete(a));
                    }
                }
            }
            if(!isDelete.get()){
                throw new FormException("判断分组下有发布资源，无法删除");

            }
            // The entry leaves the list, and the menu is saved, only once no child is published
            // and the unpublished ones have been deleted.
            applicationResourceModelList.remove(groupAppliactionMenu);
            //修改工作台，推送工作台
            applicationMenuService.update(applicationMenu);
            pushResourceService.pushApplication(applicationId);
            return groupAppliactionMenu.getResourceId();
        }
        return null;
    }

    /**
     * The group becomes a new application whose title is the group's name and whose createTime is
     * now. Its UIAS resource is moved to superId "0". Its children then point to the new
     * application and form that application's entire menu. Finally the group leaves the old menu
     * and both applications are pushed. The steps run in this order, and a failure partway keeps
     * the saves already made.
     */
    @Override
    public void groupToApplication(GroupToApplicationParamAO param) {
        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(param.getApplicationId());
        if (!applicationMenuOptional.isPresent()) {
            throw new FormException("菜单分组未找到");
        }
        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        ApplicationResourceModel group = applicationMenu.getMenu().stream()
                .filter(a -> "group".equals(a.getExt()) && a.getId().equals(param.getGroupId())).findFirst()
                .orElseThrow(() -> new FormException("分组未找到"));
        // 新应用沿用原应用的创建人，以分组的资源作为应用资源
        Application application = new Application();
        // Every property of the source application except id is copied, so fields not overwritten
        // below carry over as they are.
        BeanUtils.copyProperties(applicationService.getById(param.getApplicationId()), application, "id");
        application.setTitle(group.getName());
        application.setResourceId(group.getResourceId());
        application.setCreateTime(DateUtil.formatDateTime(new Date()));
        // id was excluded from the copy. The steps below read application.getId() from this same
        // object after this call.
        applicationService.update(application);
        UiasResource uiasResource = new UiasResource();
        uiasResource.setId(group.getResourceId());
        uiasResource.setSuperId("0");
        resourceManager.moveResource(uiasResource);
        // 分组下的表单和仪表盘归入新应用
        if (CollUtil.isNotEmpty(group.getChildren())) {
        group.getChildren().forEach(a -> {
            if ("dashboard".equals(a.getExt())) {
                // A child whose dashboard or form design is not found is skipped here. It is still
                // placed in the new menu below.
                dashboardDao.findById(a.getId()).ifPresent(dashboard -> {
                    dashboard.setAppId(application.getId());
                    dashboardDao.save(dashboard);
                });
            } else {
                formDesignDao.findById(a.getId()).ifPresent(formDesign -> {
                    formDesign.setApplicationId(application.getId());
                    formDesignDao.save(formDesign);
                });
            }
        });
        }
        ApplicationMenu newApplicationMenu = new ApplicationMenu();
        newApplicationMenu.setApplicationId(application.getId());
        // The group's children list is reused as the new menu unchanged, with no filtering by ext.
        newApplicationMenu.setMenu(group.getChildren());
        applicationMenuService.update(newApplicationMenu);
        // The group comes out of the old menu only after the new application, resource move and
        // child updates are done. A failure in those steps leaves the old menu unchanged.
        applicationMenu.getMenu().remove(group);
        applicationMenuService.update(applicationMenu);
        // The source application is pushed first, then the new one.
        pushResourceService.pushApplication(param.getApplicationId());
        pushResourceService.pushApplication(application.getId());
    }
}
