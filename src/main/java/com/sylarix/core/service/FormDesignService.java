package com.sylarix.core.service;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;

import java.util.List;
import java.util.Optional;

/**
 * @description：表单设计Service
 */
public interface FormDesignService {

    /**
     * @description：保存表单设计
     */
    FormDesign save(FormDesign formDesign);

    /**
     * @description：根据id查找
     */
    Optional<FormDesign> find(String id);

    /**
     * @description：重新命名表单名称
     */
    void rename(String id, String title);

    /**
     * @description：根据创建用户id获得表单设计
     */
    Iterable<FormDesign> findByUserId(String id);

    /**
     * @description：根据id删除表单设计
     */
    void delete(String id);

    /**
     * @description：根据applicationId获得该应用下直属的报表
     */
    Iterable<FormDesign> findByApplicationId(String applicationId);

    /**
     * @description：根据创建人获得未分配到应用的表单设计
     */
    Iterable<FormDesign> findByCreateUserIdAndApplicationIdNotExists(String userId);

    /**
     * @description：根据应用id和发布属性获得表单
     */
    Iterable<FormDesign> findByApplicationIdAndPublishStatus(String applicationId, Boolean publishStatus);

    /**
     * @description：更新自增的流水号
     * @param serialNumber 流水号参数
     */
    void updateSerialNumber(BasicDBObject serialNumber);

    /**
     * @description: 根据表单获取资源id
     */
    public String getResourceId(FormDesign formDesign);

    /**
     * @description：创建人授权
     * @param userId 用户id
     * @param formDesignId 表单id
     * @param applicationId 应用id
     * @param roleId 角色id
     * @param pub 是否发布
     */
    void saveCurrentUserSinoformDataPerm(String userId, String formDesignId, String applicationId, String roleId, boolean pub);

    /**
     * @description：选择查看人，流程结束处理的逻辑
     * @param formDesign 表单
     * @param formValue 表值
     * @param users 用户信息
     * @param taskId 任务ID
     */
    void saveNextUsersAndFormSelectedPerm(FormDesign formDesign, FormValue formValue, JSONObject users, String taskId);

    /**
     * @description：根据表单中选人字段，流程结束处理的逻辑
     * @param formDesign
     * @param formData
     * @param userId
     */
    void saveFormSelectUsersSinoformDataPerm(FormDesign formDesign, FormValue formData, String userId);

    /**
     * @description：无流程提交处理的用户逻辑
     * @param formDesign
     * @param formData
     * @param userIds
     */
    void saveNoFlowDataPerm(FormDesign formDesign, FormData formData, String userIds,String taskType);

    /**
     * @description：根据应用id删除表单
     * @param appId
     */
    void removeByApplicationId(String appId);

    /**
     * @description：获取所有已发布的表单
     * @return List<FormDesign>
     */
    List<FormDesign> findAllPublishedForms();
}
