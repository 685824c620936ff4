/*
 * Moves a form design, or failing that a dashboard, from its current application into a target
 * application. migrateForm first looks the id up as a form and falls back to migrateDashboard.
 * Each path checks that the target app and its menu record exist and computes a new navigation
 * position after the target's last published top-level menu. It then moves the published resource
 * in ResourceRepository where applicable, cuts the menu node out of the source menu tree and
 * appends it to the target's top level. Only after that does it save the entity with its new app
 * id and position.
 */
package com.sylarix.bff.intellisenseformtools.applicationformmigration;

import com.alibaba.druid.util.StringUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepository;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ApplicationFormMigrationServiceImpl implements ApplicationFormMigrationService {
    private final FormDesignService formDesignService;
    private final ApplicationDao applicationDao;
    private final ApplicationMenuService applicationMenuService;
    private final ResourceRepository resourceRepository;
    private final DashboardDao dashboardDao;

    public ApplicationFormMigrationServiceImpl(FormDesignService formDesignService,
                                               ResourceRepository resourceRepository,
                                               ApplicationDao applicationDao,
                                               ApplicationMenuService applicationMenuService,
                                               DashboardDao dashboardDao) {
        this.formDesignService = formDesignService;
        this.resourceRepository = resourceRepository;
        this.applicationDao = applicationDao;
        this.applicationMenuService = applicationMenuService;
        this.dashboardDao = dashboardDao;
    }

    /**
     * Returns false for an unknown id, a form without a source app, or a missing target app or
     * target menu, and true otherwise. The menu node must be fetched from the source tree before
     * it is removed there, because afterwards it could no longer be found. A null node (the form
     * was not on the source menu) is simply not appended.
     */
    @Override
    public boolean migrateForm(String formId, String targetAppId) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formId);
        if (!formDesignOptional.isPresent()) {
            // An id that is not a form is retried as a dashboard id, so one endpoint serves both
            // kinds.
            return migrateDashboard(formId, targetAppId);
        }

        FormDesign formDesign = formDesignOptional.get();
        String sourceAppId = formDesign.getApplicationId();

        // A form already in the target app counts as success with no writes at all.
        if (StringUtils.isEmpty(sourceAppId)) {
            return false;
        } else if (StringUtils.equals(sourceAppId, targetAppId)) {
            return true;
        }

        // The menu record is required as well, because the menu node is appended to it later.
        if (!applicationDao.findById(targetAppId).isPresent()
                || !applicationMenuService.getByApplicationId(targetAppId).isPresent()) {
            return false;
        }

        formDesign.setApplicationId(targetAppId);

        // 获取新的navigateTo
        NavigationPosition navigationPosition = getNewResourcePosition(formDesign.getNavigationPosition(), targetAppId);
        formDesign.setNavigationPosition(navigationPosition);

        // getNavigationPosition here returns the position just set above, whose superId is the
        // target app's resourceId. Only a form whose publishStatus is true has its published
        // resource moved.
        if (navigationPosition != null && formDesign.getPublishStatus() != null && formDesign.getPublishStatus()) {
            // 迁移发布资源
            this.migrateResource(formDesign.getNavigationPosition());
        }

        // 移动应用配置
        ApplicationResourceModel formMenu = findMenuById(sourceAppId, formId);

        // 移除menu
        removeMenuFromApplication(sourceAppId, formId);
        // 尾插新的菜单
        appendMenuToApplication(targetAppId, formMenu);

        // 更新 formDesignService
        formDesignService.save(formDesign);
        return true;
    }

    /**
     * Follows the same steps as migrateForm for a dashboard, with isPublic deciding whether the
     * published resource is moved.
     */
    private boolean migrateDashboard(String dashboardId, String targetAppId) {
        Optional<Dashboard> dashboardOptional = dashboardDao.findById(dashboardId);
        if (!dashboardOptional.isPresent()) {
            return false;
        }

        Dashboard dashboard = dashboardOptional.get();
        String appId = dashboard.getAppId();
        if (StringUtils.equals(appId, targetAppId)) {
            return true;
        }

        if (!applicationDao.findById(targetAppId).isPresent()
                || !applicationMenuService.getByApplicationId(targetAppId).isPresent()) {
            return false;
        }

        NavigationPosition newResourcePosition = getNewResourcePosition(dashboard.getNavigationPosition(), targetAppId);
        if (newResourcePosition != null && dashboard.getIsPublic() != null && dashboard.getIsPublic()) {
            this.migrateResource(newResourcePosition);
        }

        // 移动应用配置
        ApplicationResourceModel formMenu = findMenuById(appId, dashboardId);

        // 移除menu
        removeMenuFromApplication(appId, dashboardId);
        // 尾插新的菜单
        appendMenuToApplication(targetAppId, formMenu);

        // The dashboard's app id and position change only after the resource and menu updates have
        // already been written.
        dashboard.setAppId(targetAppId);
        dashboard.setNavigationPosition(newResourcePosition);
        // 更新 dashboard
        dashboardDao.save(dashboard);
        return true;
    }

    /**
     * Takes superId, position and reference from the target app and copies resourceId, code and
     * ext from the old position, so the same resource is relocated. Example: old {resourceId R},
     * target app resource T and last published menu resource M give {resourceId R, superId T,
     * position "after", reference M}. Returns null only when the target app is not found.
     */
    NavigationPosition getNewResourcePosition(NavigationPosition prevNavigationPosition, String targetAppId) {
        NavigationPosition navigationPosition = this.getLastPositionOfApplication(targetAppId);
        if (navigationPosition == null) {
            return null;
        }

        if (prevNavigationPosition != null) {
            navigationPosition.setResourceId(prevNavigationPosition.getResourceId());
            navigationPosition.setCode(prevNavigationPosition.getCode());
            navigationPosition.setExt(prevNavigationPosition.getExt());
        }
        return navigationPosition;
    }

    /**
     * The position must be non-null; the resource is reparented under its superId, which
     * getLastPositionOfApplication always sets to the target application's resourceId.
     */
    void migrateResource(NavigationPosition navigationPosition) {
        this.resourceRepository.moveResource(navigationPosition.getResourceId(), navigationPosition.getSuperId());
    }

    // getLastPositionOfApplication 返回新资源在目标应用中的位置（最后一个已发布菜单之后，或作为应用的子节点），应用不存在时返回空
    NavigationPosition getLastPositionOfApplication(String targetAppId) {
        Optional<Application> applicationOptional = applicationDao.findById(targetAppId);
        if (!applicationOptional.isPresent()) {
            return null;
        }

        Application application = applicationOptional.get();
        // The sibling reference is a resourceId, not a menu id.
        String siblingMenuResource = this.getLastPublishedMenu(targetAppId);
        if (siblingMenuResource == null) {
            NavigationPosition navigationPosition = new NavigationPosition();
            navigationPosition.setSuperId(application.getResourceId());
            //TODO position常量
            navigationPosition.setPosition("child");
            return navigationPosition;
        } else {
            NavigationPosition navigationPosition = new NavigationPosition();
            //TODO position常量
            navigationPosition.setPosition("after");
            navigationPosition.setReference(siblingMenuResource);
            navigationPosition.setSuperId(application.getResourceId());
            return navigationPosition;
        }
    }

    /**
     * Walks the top-level menus from the end and returns the last non-null resourceId; nested
     * children are not inspected. Example: [A(r1), B(null)] gives r1, while an empty list, a null
     * list or all-null resourceIds give null.
     */
    String getLastPublishedMenu(String applicationId) {
        List<ApplicationResourceModel> menus = applicationMenuService.getMenuByApplicationId(applicationId);
        if (menus == null) {
            return null;
        }

        return Lists.reverse(menus).stream()
                .filter(menu -> Objects.nonNull(menu.getResourceId()))
                .findFirst()
                .map(ApplicationResourceModel::getResourceId)
                .orElse(null);
    }

    ApplicationResourceModel findMenuById(String applicationId, String menuId) {
        List<ApplicationResourceModel> menus = applicationMenuService.getMenuByApplicationId(applicationId);
        return findMenuFromMenuTree(menus, menuId);
    }

    /**
     * Depth-first search that tests each node before its children, so the first match in list
     * order wins, and returns null when nothing matches. menus must be non-null, and every visited
     * node needs a non-null id.
     */
    ApplicationResourceModel findMenuFromMenuTree(List<ApplicationResourceModel> menus, String menuId) {
        for (ApplicationResourceModel menu : menus) {
            if (menu.getId().equals(menuId)) {
                return menu;
            }

            if (menu.getChildren() != null && !menu.getChildren().isEmpty()) {
                ApplicationResourceModel result = findMenuFromMenuTree(menu.getChildren(), menuId);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * appendMenuToApplication 尾插新的菜单。
     */
    void appendMenuToApplication(String applicationId, ApplicationResourceModel menu) {
        if (menu == null) {
            // 源应用中没有找到对应菜单，不追加空菜单
            return;
        }
        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(applicationId);
        if (!applicationMenuOptional.isPresent()) {
            // 应用没有菜单，就不进行填充了。
            return;
        }

        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        List<ApplicationResourceModel> menus = applicationMenu.getMenu();
        if (menus == null) {
            // A null list is replaced by a one-element ImmutableList; an existing list is appended
            // to in place, so it must be mutable.
            applicationMenu.setMenu(ImmutableList.of(menu));
        } else {
            menus.add(menu);
        }
        // Writes back the whole menu record of the target application.
        applicationMenuService.update(applicationMenu);
    }

    /**
     * Returns without writing when the app has no menu record or its menu list is empty.
     */
    void removeMenuFromApplication(String applicationId, String menuId) {
        Optional<ApplicationMenu> menuOptional = applicationMenuService.getByApplicationId(applicationId);
        if (!menuOptional.isPresent()) {
            return;
        }

        ApplicationMenu applicationMenu = menuOptional.get();
        List<ApplicationResourceModel> menus = applicationMenu.getMenu();
        if (menus == null || menus.isEmpty()) {
            return;
        }

        List<ApplicationResourceModel> newMenus = filterMenuFromApplication(menus, menuId);
        applicationMenu.setMenu(newMenus);
        applicationMenuService.update(applicationMenu);
    }

    /**
     * Removes every node whose id matches, at any depth, together with its subtree, by filtering
     * each level and recursing into the surviving nodes' children. Each level gets a new list, but
     * the surviving nodes themselves are changed in place through setChildren. Example: removing C
     * from [A[B, C], D] gives [A[B], D].
     */
    List<ApplicationResourceModel> filterMenuFromApplication(List<ApplicationResourceModel> menus, String menuId) {
        if (menus == null || menus.isEmpty()) {
            return menus;
        }

        return menus.stream()
                .filter(menu -> !menu.getId().equals(menuId))
                .peek(menu -> {
                    if (menu.getChildren() != null && !menu.getChildren().isEmpty()) {
                        menu.setChildren(filterMenuFromApplication(menu.getChildren(), menuId));
                    }
                })
                .collect(Collectors.toList());
    }

}
