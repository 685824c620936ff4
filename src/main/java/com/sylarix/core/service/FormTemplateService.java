package com.sylarix.core.service;

import com.sylarix.core.model.FormTemplate;

import java.util.List;

/**
 * @description：表单模板Service
 */
public interface FormTemplateService {

    /**
     * @description：保存表单模板
     */
    FormTemplate save(FormTemplate formTemplate);

    /**
     * @description：修改表单模板
     */
    FormTemplate update(FormTemplate formTemplate);

    /**
     * @description：根据id删除表单模板
     */
    void deleteById(String id);

    /**
     * @description：根据id获得表单模板
     */
    FormTemplate getById(String id);

    /**
     * @description：根据表单id获得表单模板
     */
    FormTemplate getByFormId(String formId);

    /**
     * @description：根据用户id获得表单模板
     */
    List<FormTemplate> getByUserId(String userId);

    /**
     * @description：根据shareable属性查询
     */
    List<FormTemplate> getByShareable(boolean shareable);

    /**
     * @description：更新模板分享属性
     */
    void updateShareable(Boolean share, String id);

    /**
     * @description：更新模板名称
     */
    void updateTitilById(String TemplateId, String title);
}
