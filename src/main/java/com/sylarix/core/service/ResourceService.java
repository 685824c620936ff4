package com.sylarix.core.service;

import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.workflow.UiasResource;

import java.util.List;

/**
 * @description：资源Service
 */
public interface ResourceService {

    /**
     * @description：发布表单时，将表单的资源同步到资源中心中
     */
    void sendResources(FormDesign formDesign);

    /**
     * @description：发布无流程表单时,将表单同步到资源中心中
     */
    void sendResourcesWithoutWorkFlow(FormDesign formDesign);

    /**
     * @description：添加资源时
     */
    void addResource(UiasResource uiasResource);

    /**
     * @description：移动资源时
     */
    void moveResource(UiasResource uiasResource);

    /**
     * @description：更新资源时
     */
    void updateResource(UiasResource uiasResource);

    /**
     * @description：根据应用id获得应用中的菜单资源
     */
    List<ApplicationResourceModel> getApplicationMenu(Application application);

    /**
     * @description：发布仪表盘时，将仪表盘的资源同步到资源中心中
     */
    void sendDashboardResources(Dashboard dashboard);

    /**
     * @description：移动重命名应用资源时
     */
    void moveApplicationResource(UiasResource uiasResource);
}
