package com.sylarix.core.service;

import com.sylarix.core.model.Application;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.resource.model.BriefResource;

import java.util.List;

/**
 * @description：应用Service
 */
public interface ApplicationService {

    /**
     * @description：保存应用
     */
    void save(Application application);

    /**
     * @description：更新应用
     */
    void update(Application application);

    /**
     * @description：根据id获得应用
     */
    Application getById(String id);

    /**
     * @description：根据id删除应用
     */
    void deleteById(String id);

    /**
     * @description：根据创建者id获得应用
     */
    Iterable<Application> getByCreateUserId(String id);

    /**
     * @description：重命名应用名称
     */
    void retitle(Application application);

    /**
     * @description：获得应用菜单
     */
    List<ApplicationResourceModel> getMenu(String applicationId);

    /***
     * @description：获取移动端应用列表
     * */
    List<Application> getApplicationFromMobile(String userId);

    /***
     * @description：获取移动端分组
     * */
    List<ApplicationResourceModel> getApplicationByPidFromMobile(String pid, String uid, String applicationKindOption);
    
    /***
     * @description：获取pc端应用主页的资源列表
     * */
    List<BriefResource> getApplicationNavigationResourcesOfPc(String link, String uid, String userType);
}
