package com.sylarix.core.service;

import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationTemplate;

import java.util.List;

/**
 * @description：应用模板Service
 */
public interface ApplicationTemplateService {

    /**
     * @description：获得用户的自定义应用模板
     */
    List<ApplicationTemplate> listByUserId(String userId);

    /**
     * @description：获得公用应用模板
     */
    List<ApplicationTemplate> commonList();

    /**
     * @description：从指定的应用中生成应用模板
     */
    ApplicationTemplate createTemplateFormApplication(Application application);

    /**
     * @description：保存应用模板
     */
    ApplicationTemplate create(ApplicationTemplate applicationTemplate);

    /**
     * @description：根据id获得应用模板
     */
    ApplicationTemplate getById(String id);

    /**
     * @description：更新应用模板
     */
    void update(ApplicationTemplate applicationTemplate);

    /**
     * @description：根据id删除应用模板
     */
    void deleteById(String id);

    /**
     * @description：更新应用模板分享属性
     */
    void updateShareable(ApplicationTemplate applicationTemplate);

    /**
     * @description：根据应用模板创建应用
     */
    String createApplicationFromTemplate(ApplicationTemplate applicationTemplate);

}
