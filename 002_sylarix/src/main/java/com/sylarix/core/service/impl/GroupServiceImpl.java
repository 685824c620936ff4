package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.GroupService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.helper.PushResourceService;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.workflow.UiasResource;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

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
    private PushResourceService pushResourceService;

    @Autowired
    public void setPushResourceService(PushResourceService pushResourceService) {
        this.pushResourceService = pushResourceService;
    }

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

    @Override
    public void deleteGroup(String applicationId,String groupId) {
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
            applicationResourceModelList.remove(groupAppliactionMenu);
            //修改工作台，推送工作台
            applicationMenuService.update(applicationMenu);
            pushResourceService.pushApplication(applicationId);

        }
    }
}
