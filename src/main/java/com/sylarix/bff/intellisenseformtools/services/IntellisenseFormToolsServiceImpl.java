/*
 * Deletes applications, forms and dashboards through their DAOs, and first removes any menu
 * resource each one links to through ResourceRepository. Each removal method looks the entity up,
 * removes its resource ID if one is present, and then deletes the record. The lookup must come
 * before the delete, or the resource ID can no longer be read. removeApplication also cascades to
 * the forms and dashboards stored under that application ID. removeAllApplications clears all
 * three stores after collecting resource IDs from the forms and applications. containsResource is
 * the shared test for whether a navigation position carries a non-empty resource ID.
 */
package com.sylarix.bff.intellisenseformtools.services;

import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepository;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Dashboard;

import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IntellisenseFormToolsServiceImpl implements IntellisenseFormToolsService {
    private static final Logger log = LoggerFactory.getLogger(IntellisenseFormToolsServiceImpl.class);

    private final ApplicationDao applicationDao;
    private final FormDesignDao formDesignDao;
    private final DashboardDao dashboardDao;
    private final ResourceRepository resourceRepository;

    public IntellisenseFormToolsServiceImpl(
            ApplicationDao applicationDao,
            FormDesignDao formDesignDao,
            DashboardDao dashboardDao,
            ResourceRepository resourceRepository
    ) {
        this.applicationDao = applicationDao;
        this.formDesignDao = formDesignDao;
        this.dashboardDao = dashboardDao;
        this.resourceRepository = resourceRepository;
    }

    @Override
    public void removeApplication(String applicationId) {
        // An unknown ID gives an empty Optional: no resource is removed, but the delete calls
        // below still run.
        Optional<Application> application = applicationDao.findById(applicationId);

        // 如果存在资源的话，先移除资源
        Optional<String> resourceId = application
                .filter(item -> item.getResourceId() != null)
                .map(Application::getResourceId);
        resourceId.ifPresent(resourceRepository::removeResource);

        // 移除应用
        applicationDao.deleteById(applicationId);

        // 移除应用下的表单，表单关联了菜单资源的时候，一并删除菜单资源
        StreamSupport.stream(formDesignDao.findByApplicationId(applicationId).spliterator(), false)
                .filter(form -> containsResource(form.getNavigationPosition()))
                .map(form -> form.getNavigationPosition().getResourceId())
                .forEach(resourceRepository::removeResource);
        // Form records are deleted only after the loop above has read their navigation resource
        // IDs; reversing the order would leave those resources in place.
        formDesignDao.removeByApplicationId(applicationId);

        // 移除数据大屏
        dashboardDao.removeByAppId(applicationId);
    }

    @Override
    public void removeAllApplications() {
        // Both collections are read before any delete, so their resource IDs are still available
        // when the removal stream runs.
        Iterable<Application> applicationList = applicationDao.findAll();
        Iterable<FormDesign> formList = formDesignDao.findAll();

        // 先移除菜单权限，然后移除应用信息
        Stream<String> resourceIds = Stream.concat(
                StreamSupport.stream(formList.spliterator(), false)
                        // 将引用关联菜单资源的表单过滤出来
                        .filter(form -> form.getNavigationPosition() != null
                                && StringUtils.isNotEmpty(form.getNavigationPosition().getResourceId()))
                        // 获取关联菜单权限ID
                        .map(form -> form.getNavigationPosition().getResourceId()),

                StreamSupport.stream(applicationList.spliterator(), true)
                        // 将应用中的资源ID数据抽取出来
                        .map(Application::getResourceId)
        );
        // Each collected resource ID is passed to removeResource before any record is deleted
        // below.
        resourceIds.forEach(resourceRepository::removeResource);

        // Every application, form and dashboard is deleted, whether or not it had a linked
        // resource.
        applicationDao.deleteAll();
        formDesignDao.deleteAll();
        dashboardDao.deleteAll();
    }

    /**
     * 删除表单，当表单关联了菜单资源的时候，一并删除菜单资源
     * @param formId 表单ID
     */
    @Override
    public void removeForm(String formId) {
        // A missing form skips resource removal, but deleteById is still called with the given ID.
        Optional<FormDesign> formDesignOptional = formDesignDao.findById(formId);
        // 如果存在资源的话，先移除资源
        formDesignOptional.filter(form -> containsResource(form.getNavigationPosition()))
                .map(form -> form.getNavigationPosition().getResourceId())
                .ifPresent(resourceRepository::removeResource);

        formDesignDao.deleteById(formId);
    }

    /**
     * Returns true only when the position exists and its resource ID is non-null and non-empty;
     * for example, a position whose resource ID is "" returns false.
     */
    public boolean containsResource(NavigationPosition navigationPosition) {
        return navigationPosition != null && StringUtils.isNotEmpty(navigationPosition.getResourceId());
    }

    /**
     * 移除数据大屏
     * @param dashboardId 数据大屏ID
     */
    @Override
    public void removeDashboard(String dashboardId) {
        // Uses the same lookup-then-delete order as removeForm, applied to the dashboard's
        // navigation position.
        Optional<Dashboard> dashboard = dashboardDao.findById(dashboardId);
        // 如果存在资源的话，先移除资源
        dashboard.filter(item -> containsResource(item.getNavigationPosition()))
                .map(item -> item.getNavigationPosition().getResourceId())
                .ifPresent(resourceRepository::removeResource);

        dashboardDao.deleteById(dashboardId);
    }
}
