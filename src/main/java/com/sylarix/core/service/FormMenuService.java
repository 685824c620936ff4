package com.sylarix.core.service;

import com.sylarix.core.model.FormMenu;

import java.util.List;

/**
 * @Classname FormMenuService
 * @Description 表单菜单service
 */
public interface FormMenuService {

    /**
     * @description：保存菜单
     * */
    FormMenu save(FormMenu formMenu);

    /**
     * @description：根据id表单id获得菜单信息
     * */
    List<FormMenu> findByFormDesignId(String formDesignId);

    /**
     * @description：根据用户id获得菜单信息
     * */
    List<FormMenu> findUserInfo(String deptId, String appId, List<String> dataIdList, List<String> roleIdList, String userType);

    /**
     * @description：根据表单id删除
     */
    void deleteByFormDesignId(String formDesignId);
}
