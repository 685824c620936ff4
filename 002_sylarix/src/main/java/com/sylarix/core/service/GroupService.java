package com.sylarix.core.service;

import com.sylarix.workflow.UiasResource;

/**
 * @description：发布Service
 */
public interface GroupService {

    /**
     * @description：应用组的资源发布到uias
     */
    void pub(UiasResource uiasResource);

    /**
     * @description：重命名uias中的应用组名称
     */
    void rename(UiasResource uiasResource);

    /**
     * @description：从uias中删除应用组
     */
    void deleteGroup(String appId, String appCode);
}
