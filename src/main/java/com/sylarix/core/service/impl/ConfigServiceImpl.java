/*
 * Imports exported JSON configuration, either a whole application or a single form design, and
 * writes it back under the ids it carries. An application import saves the application, then a
 * trimmed menu, then walks every node to save its form or dashboard; a form import goes straight
 * to saveForm. Imported forms and dashboards are attributed to the importing user. Published forms
 * and public dashboards keep their stored navigation position.
 */
package com.sylarix.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.dao.ApplicationMenuDao;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.OperationUser;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ConfigServcie;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class ConfigServiceImpl implements ConfigServcie {
    public static final String EXT_FIELD_NAME = "ext";

    private final ApplicationDao applicationDao;
    private final ApplicationMenuDao applicationMenuDao;
    private final FormDesignService formDesignService;
    private final DashboardService dashboardService;

    /**
     * Supplies the createTime string for applications built by
     * getApplicationFromApplicationResourceModel. It defaults to local time as yyyy-MM-dd
     * HH:mm:ss, and setTimeGenerator can replace it.
     */
    private Supplier<String> timeGenerator;

    public ConfigServiceImpl(
            ApplicationDao applicationDao,
            ApplicationMenuDao applicationMenuDao,
            FormDesignService formDesignService,
            DashboardService dashboardService) {
        this.applicationDao = applicationDao;
        this.applicationMenuDao = applicationMenuDao;
        this.formDesignService = formDesignService;
        this.dashboardService = dashboardService;
        this.timeGenerator = () -> LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public void setTimeGenerator(Supplier<String> timeGenerator) {
        this.timeGenerator = timeGenerator;
    }

    @Override
    public void configImport(String content, OperationUser operationUser) {

        // 去除5位及以上的全零小数部分 11.00000-->11
        content = content.replaceAll("(\\d+)\\.0{5,}(?![0-9])", "$1");

        if (isApplicationConfig(content)) {
            ApplicationResourceModel applicationResourceModel = JSONObject.parseObject(content, ApplicationResourceModel.class);
            importApplication(applicationResourceModel, operationUser);
        } else {
            FormDesign formDesign = JSONObject.parseObject(content, FormDesign.class);
            saveForm(formDesign,operationUser);
        }
    }

    public boolean isApplicationConfig(String content) {
        JSONObject json = JSON.parseObject(content);
        // Only an ext equal to the string "Application" marks an application export. Anything
        // else, including a missing ext, is imported as a form, and the content is parsed again
        // into the target type.
        return json.containsKey(EXT_FIELD_NAME) && "Application".equals(json.get(EXT_FIELD_NAME));
    }

    public void importApplication(ApplicationResourceModel applicationResourceModel, OperationUser user) {
        saveApplication(applicationResourceModel, user);
        saveApplicationMenu(applicationResourceModel);
        // Nodes are dispatched by ext: "flow" and "noFlow" save their embedded form, and
        // "dashboard" saves its dashboard. Nodes without an ext and any other ext, such as a
        // group, are skipped.
        applicationResourceModel.visit(node -> {
            if (node.getExt() == null) {
                return;
            }
            switch (node.getExt()) {
                case "flow":
                case "noFlow":
                    saveForm(node.getFormDesign(),user);
                    break;
                case "dashboard":
                    saveDashboard(node.getDashboard(), user);
                    break;
                default:
                    break;
            }
        });
    }

    public void saveApplication(ApplicationResourceModel applicationResourceModel, OperationUser user) {
        String applicationId = applicationResourceModel.getId();
        // The exported id is reused, so importing the same export again finds the existing
        // application instead of creating another.
        Optional<Application> applicationOptional = applicationDao.findById(applicationId);
        Application newApplication = getApplicationFromApplicationResourceModel(applicationResourceModel, user);

        if (applicationOptional.isPresent()) {
            // 应用已经存在数据库 更新其名称(如果有变化)
            Application prevApplication = applicationOptional.get();
            // For an existing application only the title is synced, and the DAO is written only
            // when the title differs; creator and time fields keep their stored values.
            if (!prevApplication.getTitle().equals(newApplication.getTitle())) {
                prevApplication.setTitle(newApplication.getTitle());
                applicationDao.save(prevApplication);
            }
        } else {
            applicationDao.save(newApplication);
        }
    }

    public Application getApplicationFromApplicationResourceModel(ApplicationResourceModel applicationResourceModel, OperationUser user) {
        Application application = new Application();

        application.setId(applicationResourceModel.getId());
        application.setTitle(applicationResourceModel.getName());
        application.setCreateDeptId(user.getDeptId());
        application.setCreateUserId(user.getUserId());
        application.setCreateUserName(user.getUserName());
        application.setCreateDeptName(user.getDeptName());
        application.setCreateTime(timeGenerator.get());
        application.setResourceId(applicationResourceModel.getResourceId());

        return application;
    }

    /**
     * Writes one menu per application whose entries are the root's children, stripped to id, ext,
     * name and resourceId. The root node itself is not part of the menu.
     */
    public void saveApplicationMenu(ApplicationResourceModel applicationResourceModel) {
        String applicationId = applicationResourceModel.getId();
        ApplicationMenu applicationMenu = new ApplicationMenu();
        applicationMenu.setApplicationId(applicationResourceModel.getId());
        // menu只需包含id, ext, name, resourceId字段，移除其他字段，特别是dashboard字段
        ApplicationResourceModel simpleModel = applicationResourceModel.map(node -> {
            ApplicationResourceModel newNode = new ApplicationResourceModel();
            newNode.setId(node.getId());
            newNode.setExt(node.getExt());
            newNode.setName(node.getName());
            newNode.setResourceId(node.getResourceId());
            return newNode;
        });
        applicationMenu.setMenu(simpleModel.getChildren());
        try {
            // Reusing the stored menu's id makes the save overwrite it. If more than one menu
            // matches, the lookup throws IncorrectResultSizeDataAccessException, all of them are
            // deleted, and the save below leaves one new menu.
            applicationMenuDao.getByApplicationId(applicationId)
                    .map(ApplicationMenu::getId)
                    .ifPresent(applicationMenu::setId);
        } catch (IncorrectResultSizeDataAccessException exception) {
            applicationMenuDao.deleteAllByApplicationId(applicationId);
        }
        applicationMenuDao.save(applicationMenu);
    }

    public void saveForm(FormDesign formDesign, OperationUser user) {
        Optional<FormDesign> prevFormDesignOptional = formDesignService.find(formDesign.getId());
        // A form counts as published only when a stored form with this id exists and its
        // publishStatus is true. A new id gives false.
        boolean isPublished = prevFormDesignOptional.map(FormDesign::getPublishStatus).orElse(false);

        formDesign.setCreateUserId(user.getUserId());
        formDesign.setCreateUserName(user.getUserName());
        formDesign.setCreateDeptId(user.getDeptId());
        formDesign.setCreateDeptName(user.getDeptName());

        // A published form keeps its stored navigation position and table name, so it stays bound
        // to its existing table. An unpublished one drops any table name from the export.
        if(isPublished){
            FormDesign prevFormDesign = prevFormDesignOptional.get();
            // 沿用旧的导航位置
            formDesign.setNavigationPosition(prevFormDesign.getNavigationPosition());
            // 使用旧的tableName
            formDesign.setTableName(prevFormDesign.getTableName());
        }
        else {
            // 没有发布, 清空tableName
            formDesign.setTableName(null);
        }
        formDesignService.save(formDesign);
    }

    public void saveDashboard(Dashboard dashboard, OperationUser user) {
        Optional<Dashboard> prevDashboardOptional = dashboardService.getOptionalById(dashboard.getId());
        // Same rule as saveForm: only a stored dashboard whose isPublic is true keeps its stored
        // navigation position. Everything else comes from the export, with the creator replaced by
        // the importing user.
        boolean isPublic = prevDashboardOptional.map(Dashboard::getIsPublic).orElse(false);

        if (isPublic) {
            // 已公开的仪表盘沿用旧的导航位置
            Dashboard prevDashboard = prevDashboardOptional.get();
            dashboard.setNavigationPosition(prevDashboard.getNavigationPosition());
        }
        dashboard.setCreateUserId(user.getUserId());
        dashboard.setCreateUserName(user.getUserName());
        dashboard.setCreateDeptId(user.getDeptId());
        dashboard.setCreateDeptName(user.getDeptName());
        dashboardService.save(dashboard);
    }

}
