package com.sylarix.core.service;

import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.ao.RenameDashboardAO;
import com.sylarix.data.vo.ChartVO;

import java.util.Optional;

/**
 * @description：仪表盘Service
 */
public interface DashboardService {

    /**
     * @description：保存仪表盘
     */
    void save(Dashboard dashboard);

    /**
     * @description：更新仪表盘
     */
    void update(Dashboard dashboard);

    /**
     * @description：根据id获得仪表盘
     */
    Dashboard getById(String id);

    /**
     * @description：根据id获得仪表盘
     */
    Optional<Dashboard> getOptionalById(String id);

    /**
     * @description：重命名仪表盘
     */
    void retitle(RenameDashboardAO renameDashboardAO);

    /**
     * @description：根据id删除仪表盘
     */
    void deleteById(String id);

    /**
     * @description：发布删除仪表盘
     */
    void pub(Dashboard dashboard);

    /**
     * @description：合成分组的图表
     */
    ChartVO combinedGroup(CombinedGroupAO combinedGroup);

    /**
     * @description ：获取应用下的所有报表
     *
     * @param  applicationId 应用id
     *
     * @return：java.lang.Iterable<com.sylarix.core.model.rescource.Dashboard>
     */
    Iterable<Dashboard> findByApplicationIdAndPublishStatus(String applicationId, boolean enabled);

    /**
     * @description ：根据应用id删除报表资源
     *
     * @return：void
     */
    void removeByApplicationId(String applicationId);
}
