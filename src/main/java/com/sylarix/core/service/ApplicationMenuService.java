package com.sylarix.core.service;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.util.List;
import java.util.Optional;

/**
 * @description：新的报表引擎菜单Service
 */
public interface ApplicationMenuService {

    /**
     * @description：根据应用的id获得该应用下的菜单
     */
    List<ApplicationResourceModel> getMenuByApplicationId(String applicationId);

    /**
     * @description：根据菜单实体更新菜单
     */
    void update(ApplicationMenu applicationMenu);

    /**
     * @description：将表单添加到菜单
     */
    void addForm(FormDesign formDesign);

    /**
     * @description：将仪表盘添加到菜单
     */
    void addDashboard(Dashboard dashboard);

    /**
     * @description：根据应用id获得所有的表单以及层级添加
     */
    List<ApplicationResourceModel> getNotDashboard(String ApplicationId);

    /**
     * @description：获取表单字段的值
     */
    com.alibaba.fastjson.JSONObject formFieldValue(String applicationId, String formDesignId, String fieldId, String sortId);
    /**
     * @description：根据应用id获得关联
     */
    com.alibaba.fastjson.JSONObject relyValue(String applicationId);

    /**
     * @description：根据应用id获得该应用下的表单信息
     */
    List<ApplicationResourceModel> getAllForm(String applicationId);

    /**
     * @description：根据应用id获得该应用下的菜单
     */
    Optional<ApplicationMenu> getByApplicationId(String applicationId);

}
