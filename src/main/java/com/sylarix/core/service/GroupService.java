package com.sylarix.core.service;

import com.sylarix.data.ao.GroupToApplicationParamAO;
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
     * @description：从uias中删除应用组，返回分组的资源id
     */
    String deleteGroup(String appId, String appCode);

    /**
     * @description：将分组提升为应用
     */
    void groupToApplication(GroupToApplicationParamAO param);
}
