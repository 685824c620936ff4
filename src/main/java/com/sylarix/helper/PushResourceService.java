/*
 * Builds a tree of ExtendResource nodes for an application or a standalone form, serializes it to
 * JSON and posts it to the resource publish URL from UrlBuild. pushApplication walks the
 * application's menu: group entries become group nodes, and flow forms, non-flow forms and
 * dashboards become leaf nodes through fillChildren. Form and dashboard nodes get child "page"
 * nodes derived from the rlsy config that the resource-model handlers produce. Both push methods
 * run on the "pushResourceThread" executor and do nothing when no publish URL is configured.
 */
package com.sylarix.helper;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.google.common.collect.Lists;
import com.sylarix.bff.ExtendResource;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.resource.handle.DashboardToResourceModelHandler;
import com.sylarix.resource.handle.FormDesignToResourceModelHandler;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class PushResourceService {
    private static final Logger log = LoggerFactory.getLogger(PushResourceService.class);
    @Autowired
    public UrlBuild urlBuild;
    public ApplicationMenuService applicationMenuService;
    public ApplicationService applicationService;
    @Autowired
    private FormDesignToResourceModelHandler formDesignToResourceModelHandler;
    @Autowired
    private DashboardToResourceModelHandler dashboardToResourceModelHandler;

    @Autowired
    @Lazy
    public void setApplicationMenuService(ApplicationMenuService applicationMenuService) {
        this.applicationMenuService = applicationMenuService;
    }

    @Autowired
    @Lazy
    public void setApplicationService(ApplicationService applicationService) {
        this.applicationService = applicationService;
    }

    /**
     * Runs asynchronously, so the caller returns at once and gets no exception from the lookup or
     * the HTTP post.
     */
    @Async(value = "pushResourceThread")
    public void pushApplication(String applicationId) {
        // An empty publish URL turns every push into a no-op.
        if (isPublish()) {
            ExtendResource applicationExtendResource = new ExtendResource();
            Application application = applicationService.getById(applicationId);
            applicationExtendResource.setId(application.getId());
            applicationExtendResource.setResourceId(application.getResourceId());
            applicationExtendResource.setTitle(application.getTitle());
            applicationExtendResource.setType("app");
            // e.g. applicationId "a1" gives "/intellisense-form/app/a1/home".
            applicationExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home");
            List<ApplicationResourceModel> menuList = applicationMenuService.getMenuByApplicationId(applicationId);
            if (CollUtil.isNotEmpty(menuList)) {
                menuList.forEach(menu -> {
                    // Only ext "group" makes an intermediate node; every other menu entry is
                    // attached straight to the application node.
                    if (menu.getExt().equals("group")) {
                        List<ApplicationResourceModel> childrenList = menu.getChildren();
                        if (CollUtil.isNotEmpty(childrenList)) {
                            ExtendResource groupExtendResource = new ExtendResource();
                            groupExtendResource.setResourceId(menu.getResourceId());
                            groupExtendResource.setId(menu.getId());
                            groupExtendResource.setType("group");
                            groupExtendResource.setTitle(menu.getName());
                            groupExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/group/" + menu.getId());
                            applicationExtendResource.getChildren().add(groupExtendResource);
                            // Only one level below a group is walked, and fillChildren adds
                            // nothing for a child whose ext is not flow, noFlow or dashboard.
                            childrenList.forEach(child -> fillChildren(child, groupExtendResource));
                        } else {
                            // A group with no children is still published as an empty group node.
                            ExtendResource groupExtendResource = new ExtendResource();
                            groupExtendResource.setResourceId(menu.getResourceId());
                            groupExtendResource.setId(menu.getId());
                            groupExtendResource.setType("group");
                            groupExtendResource.setTitle(menu.getName());
                            groupExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/group/" + menu.getId());
                            applicationExtendResource.getChildren().add(groupExtendResource);
                        }

                    } else {
                        fillChildren(menu, applicationExtendResource);
                    }
                });
            }

            // Logs the same JSON that is posted on the next line.
            log.info("[扩展接口][{}}][#1][请求]:参数：{}", urlBuild.getResourcePublishUrl(), JSONUtil.toJsonStr(applicationExtendResource));
            // The response body is not read.
            HttpUtil.post(urlBuild.getResourcePublishUrl(), JSONUtil.toJsonStr(applicationExtendResource));
        }

    }

    /**
     * Adds a node only for published forms (publishStatus) or public dashboards; anything else is
     * skipped silently.
     */
    private void fillChildren(ApplicationResourceModel currentResourceModel, ExtendResource parentResourceModel) {
        if (currentResourceModel.getExt().equals("flow")) {
            FormDesign formDesign = currentResourceModel.getFormDesign();
            if (formDesign.getPublishStatus()) {
                ExtendResource extendResource = formDesignToExtendResource(formDesign);
                parentResourceModel.getChildren().add(extendResource);
            }
        } else if (currentResourceModel.getExt().equals("noFlow")) {
            FormDesign formDesign = currentResourceModel.getFormDesign();
            if (formDesign.getPublishStatus()) {
                ExtendResource extendResource = this.formDesingNotWorkflowToExtendResource(formDesign);
                parentResourceModel.getChildren().add(extendResource);
            }
        } else if (currentResourceModel.getExt().equals("dashboard")) {
            Dashboard dashboard = currentResourceModel.getDashboard();
            if (dashboard.getIsPublic()) {
                ExtendResource extendResource = this.dashboardToExtendResource(dashboard);
                parentResourceModel.getChildren().add(extendResource);
            }
        }
    }

    @Async(value = "pushResourceThread")
    public void pushIndependentForm(FormDesign formDesign) {
        if (isPublish()) {
            // Uses the standalone form-app URLs instead of paths scoped to an application.
            ExtendResource extendResource = this.formDesignToExtendResourceIndependent(formDesign);
            log.info("[单表单][{}}][#1][请求]:参数：{}", urlBuild.getResourcePublishUrl(), JSONUtil.toJsonStr(extendResource));
            HttpUtil.post(urlBuild.getResourcePublishUrl(), JSONUtil.toJsonStr(extendResource));
        }

    }

    private boolean isPublish() {
        return StrUtil.isNotEmpty(urlBuild.getResourcePublishUrl());
    }


    public ExtendResource formDesignToExtendResource(FormDesign formDesign) {
        // The handler's resource model is used here only for its rlsy config, which decides the
        // page children.
        ResourceModel resourceModel = formDesignToResourceModelHandler.formDesignToResourceModel(formDesign, null);
        List<RlsyInfo> rlsyConfig = resourceModel.getRlsyConfig();

        ExtendResource tableExtendResource = new ExtendResource();
        tableExtendResource.setId(formDesign.getId());
        tableExtendResource.setResourceId(formDesign.getNavigationPosition().getResourceId());
        tableExtendResource.setTitle(formDesign.getTitle());
        tableExtendResource.setType("from");
        // e.g. application "a1" and form "f1" give "/intellisense-form/app/a1/home/form/f1".
        tableExtendResource.setUrl("/intellisense-form/app/" + formDesign.getApplicationId() + "/home/form/" + formDesign.getId());
        if (CollUtil.isNotEmpty(rlsyConfig)) {
            tableExtendResource.setChildren(this.rlsyConfigToExtendResource(rlsyConfig, formDesign.getId(), formDesign.getApplicationId()));
        }
        return tableExtendResource;
    }

    private List<ExtendResource> rlsyConfigToExtendResource(List<RlsyInfo> rlsyConfig, String formDesignId, String applicationId) {
        List<ExtendResource> resultList = Lists.newArrayList();
        rlsyConfig.forEach(rlsy -> {
            if (rlsy.getType().equals("create")) {
                ExtendResource createExtendResource = new ExtendResource();
                createExtendResource.setType("page");
                // Page IDs are the owner ID plus a suffix, e.g. "f1_draft-list", so they are
                // unique per owner only.
                createExtendResource.setId(formDesignId + "_draft-list");
                createExtendResource.setTitle("草稿列表");
                createExtendResource.setAuth(rlsy.getAuthorized());
                // e.g. "/intellisense-form/app/a1/home/form/f1/draft-list".
                createExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/form/" + formDesignId + "/draft-list");
                resultList.add(createExtendResource);
            } else if (rlsy.getType().equals("processor")) {
                ExtendResource todoExtendResource = new ExtendResource();
                todoExtendResource.setType("page");
                todoExtendResource.setId(formDesignId + "_todo-list");
                todoExtendResource.setTitle("待办列表");
                todoExtendResource.setAuth(rlsy.getAuthorized());
                todoExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/form/" + formDesignId + "/todo-list");
                resultList.add(todoExtendResource);
                ExtendResource doneExtendResource = new ExtendResource();
                doneExtendResource.setType("page");
                doneExtendResource.setId(formDesignId + "_done-list");
                doneExtendResource.setTitle("已办列表");
                doneExtendResource.setAuth(rlsy.getAuthorized());
                doneExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/form/" + formDesignId + "/done-list");
                resultList.add(doneExtendResource);
            } else if (rlsy.getType().equals("view")) {
                ExtendResource searchExtendResource = new ExtendResource();
                searchExtendResource.setType("page");
                searchExtendResource.setId(formDesignId + "_search-list");
                searchExtendResource.setTitle("查询列表");
                searchExtendResource.setAuth(rlsy.getAuthorized());
                searchExtendResource.setUrl("/intellisense-form/app/" + applicationId + "/home/form/" + formDesignId + "/search-list");
                resultList.add(searchExtendResource);
            }
        });

        return resultList;
    }

    private List<ExtendResource> rlsyConfigToExtendResource(List<RlsyInfo> rlsyConfig, String formDesignId) {
        List<ExtendResource> resultList = Lists.newArrayList();
        rlsyConfig.forEach(rlsy -> {
            if (rlsy.getType().equals("create")) {
                ExtendResource createExtendResource = new ExtendResource();
                createExtendResource.setType("page");
                createExtendResource.setId(formDesignId + "_draft-list");
                createExtendResource.setTitle("草稿列表");
                createExtendResource.setAuth(rlsy.getAuthorized());
                createExtendResource.setUrl("/intellisense-form/form-app/" + formDesignId + "/home/draft-list");
                resultList.add(createExtendResource);
            } else if (rlsy.getType().equals("processor")) {
                ExtendResource todoExtendResource = new ExtendResource();
                todoExtendResource.setType("page");
                todoExtendResource.setId(formDesignId + "_todo-list");
                todoExtendResource.setTitle("待办列表");
                todoExtendResource.setAuth(rlsy.getAuthorized());
                todoExtendResource.setUrl("/intellisense-form/form-app/" + formDesignId + "/home/todo-list");
                resultList.add(todoExtendResource);
                ExtendResource doneExtendResource = new ExtendResource();
                doneExtendResource.setType("page");
                doneExtendResource.setId(formDesignId + "_done-list");
                doneExtendResource.setTitle("已办列表");
                doneExtendResource.setAuth(rlsy.getAuthorized());
                doneExtendResource.setUrl("/intellisense-form/form-app/" + formDesignId + "/home/done-list");
                resultList.add(doneExtendResource);
            } else if (rlsy.getType().equals("view")) {
                ExtendResource searchExtendResource = new ExtendResource();
                searchExtendResource.setType("page");
                searchExtendResource.setId(formDesignId + "_search-list");
                searchExtendResource.setTitle("查询列表");
                searchExtendResource.setAuth(rlsy.getAuthorized());
                searchExtendResource.setUrl("/intellisense-form/form-app/" + formDesignId + "/home/search-list");
                resultList.add(searchExtendResource);
            }
        });

        return resultList;
    }

    /**
     * Non-flow forms get no page children and no rlsy lookup; their URL ends in "/no-flow-list".
     */
    public ExtendResource formDesingNotWorkflowToExtendResource(FormDesign formDesign) {

        ExtendResource tableExtendResource = new ExtendResource();
        tableExtendResource.setId(formDesign.getId());
        tableExtendResource.setResourceId(formDesign.getNavigationPosition().getResourceId());
        tableExtendResource.setTitle(formDesign.getTitle());
        tableExtendResource.setType("noflow");
        tableExtendResource.setUrl("/intellisense-form/app/" + formDesign.getApplicationId() + "/home/form/" + formDesign.getId() + "/no-flow-list");
        return tableExtendResource;
    }

    /**
     * No URL is set on the dashboard node itself.
     */
    public ExtendResource dashboardToExtendResource(Dashboard dashboard) {
        ResourceModel resourceModel = dashboardToResourceModelHandler.dashboardToResourceModel(dashboard, null);
        List<RlsyInfo> rlsyConfig = resourceModel.getRlsyConfig();

        ExtendResource tableExtendResource = new ExtendResource();
        tableExtendResource.setId(dashboard.getId());
        tableExtendResource.setResourceId(dashboard.getNavigationPosition().getResourceId());
        tableExtendResource.setTitle(dashboard.getTitle());
        tableExtendResource.setType("dashboard");
        if (CollUtil.isNotEmpty(rlsyConfig)) {
            // The dashboard ID and app ID are passed into the form-scoped overload, so dashboard
            // "d1" in app "a1" with a "view" entry gets
            // "/intellisense-form/app/a1/home/form/d1/search-list".
            tableExtendResource.setChildren(this.rlsyConfigToExtendResource(rlsyConfig, dashboard.getId(), dashboard.getAppId()));
        }
        return tableExtendResource;
    }

    /**
     * Builds the root node for a form pushed on its own, whose URL is
     * "/intellisense-form/form-app/{formId}/home".
     */
    public ExtendResource formDesignToExtendResourceIndependent(FormDesign formDesign) {
        ResourceModel resourceModel = formDesignToResourceModelHandler.formDesignToResourceModel(formDesign, null);
        List<RlsyInfo> rlsyConfig = resourceModel.getRlsyConfig();

        ExtendResource tableExtendResource = new ExtendResource();
        tableExtendResource.setId(formDesign.getId());
        tableExtendResource.setResourceId(formDesign.getNavigationPosition().getResourceId());
        tableExtendResource.setTitle(formDesign.getTitle());
        tableExtendResource.setType("from");
        tableExtendResource.setUrl("/intellisense-form/form-app/" + formDesign.getId() + "/home");
        if (CollUtil.isNotEmpty(rlsyConfig)) {
            // Uses the two-argument overload so the child pages share the form-app prefix.
            tableExtendResource.setChildren(this.rlsyConfigToExtendResource(rlsyConfig, formDesign.getId()));
        }
        return tableExtendResource;
    }
}
