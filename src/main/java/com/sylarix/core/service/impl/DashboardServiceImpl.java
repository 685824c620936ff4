/*
 * Stores dashboards and turns a chart request into chart data for them. Saving and publishing
 * persist through the dashboard DAO and also update the application menu, the resource service and
 * the application push. For a chart request, combinedGroup fills in the table, alias and sort
 * flags on each dimension, metric and filter from the form design. It then builds one WHERE
 * fragment from permissions and filters and has the data interface run the grouped query. The rows
 * are re-keyed by date grouping or department level, re-aggregated, pivoted into series and axes
 * on a ChartVO, and finally turned into percentages where a series asks for it.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Lists;
import com.healthmarketscience.sqlbuilder.ComboCondition;
import com.healthmarketscience.sqlbuilder.Condition;
import com.sylarix.core.dao.DashboardDao;
import com.sylarix.core.dashboard.FieldMetric;
import com.sylarix.core.dashboard.FieldMetrics;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.helpers.MetricsBean;
import com.sylarix.core.model.FieldFormItem;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.PermissionValue;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.core.util.DateConverter;
import com.sylarix.core.util.SummaryHelper;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.ao.RenameDashboardAO;
import com.sylarix.data.model.Axis;
import com.sylarix.data.model.BarSerie;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.model.PieSerie;
import com.sylarix.data.model.PieSerieItem;
import com.sylarix.data.model.SortInfo;
import com.sylarix.data.vo.ChartVO;
import com.sylarix.formflow.vo.Dept;
import com.sylarix.helper.DeptHelper;
import com.sylarix.helper.PushResourceService;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableProcessInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DashboardServiceImpl implements DashboardService {

    /**
     * System columns kept on the main form table rather than among the form items. A dimension,
     * metric or filter with one of these names is bound to the main table with alias "m" and never
     * looked up in the form items.
     */
    static final List<String> extraFieldList = Lists.newArrayList("userName", "deptName", "createTime");

    @Autowired
    private DashboardDao dashboardDao;

    /**
     * Injected through the annotated setter below rather than by field injection; save and
     * therefore pub depend on it being set.
     */
    private ApplicationMenuService applicationMenuService;

    @Autowired
    private ResourceService resourceService;

    @Value("${configs.systemId}")
    private String sysId;

    @Autowired
    private FormDesignService formDesignService;

    @Resource
    private TableProcessInterface tableProcessInterface;

    @Autowired
    private DataProcessInterface dataProcessInterface;

    @Resource
    private PushResourceService pushResourceService;

    public ApplicationMenuService getApplicationMenuService() {
        return applicationMenuService;
    }

    @Autowired
    public void setApplicationMenuService(ApplicationMenuService applicationMenuService) {
        this.applicationMenuService = applicationMenuService;
    }

    /**
     * Persists a dashboard under the configured system id and fills a missing creation time with
     * the current date-time. A new dashboard is also added to the application menu.
     */
    @Override
    public void save(Dashboard dashboard) {
        dashboard.setSysId(sysId);
        if (dashboard.getCreateTime() == null) {
            dashboard.setCreateTime(DateUtil.formatDateTime(new Date()));
        }
        // Newness is read before persisting. The menu entry is added only for a dashboard that
        // arrived without an id, so retitle and later saves never add it again.
        boolean isSave = dashboard.getId() == null;
        dashboardDao.save(dashboard);
        if (isSave) {
            applicationMenuService.addDashboard(dashboard);
        }
    }

    /**
     * Unlike save, this persists the object exactly as given: no system id, no creation time, no
     * menu entry.
     */
    @Override
    public void update(Dashboard dashboard) {
        dashboardDao.save(dashboard);
    }

    /**
     * Throws FormException when no dashboard has this id. Use getOptionalById when a missing
     * dashboard is not an error.
     */
    @Override
    public Dashboard getById(String dashboardId) {
        Optional<Dashboard> dashboardOptional = dashboardDao.findById(dashboardId);
        if (!dashboardOptional.isPresent()) {
            throw new FormException("仪表盘设计数据没有找到");
        }
        return dashboardOptional.get();
    }

    @Override
    public Optional<Dashboard> getOptionalById(String dashboardId) {
        Optional<Dashboard> dashboardOptional = dashboardDao.findById(dashboardId);
        return dashboardOptional;
    }

    /**
     * Goes through save, so the system id is reset to the configured one. The dashboard already
     * has an id, so no menu entry is added.
     */
    @Override
    public void retitle(RenameDashboardAO renameDashboardAO) {
        Dashboard dashboard = this.getById(renameDashboardAO.getDashboardId());
        dashboard.setTitle(renameDashboardAO.getNewName());
        this.save(dashboard);
    }

    /**
     * A published dashboard is refused with FormException and must stay in storage. Only
     * unpublished ones reach the DAO delete.
     */
    @Override
    public void deleteById(String dashboardId) {
        Dashboard dashboard = this.getById(dashboardId);
        if (dashboard.getIsPublic()) {
            throw new FormException("仪表盘已经发布，无法删除");
        }
        dashboardDao.deleteById(dashboardId);
    }

    /**
     * Requires a navigation position with a non-empty reference. The dashboard is saved first, so
     * it has an id before its resources are sent. It is then flagged public, saved a second time
     * and its application is pushed.
     */
    @Override
    public void pub(Dashboard dashboard) {
        if (dashboard.getNavigationPosition() == null || StrUtil.isEmpty(dashboard.getNavigationPosition().getReference())) {
            throw new FormException("仪表盘的位置信息不可为空");
        }
        this.save(dashboard);
        resourceService.sendDashboardResources(dashboard);
        if (!dashboard.getIsPublic()) {
            dashboard.setIsPublic(true);
        }
        dashboardDao.save(dashboard);
        pushResourceService.pushApplication(dashboard.getAppId());
    }

    /**
     * Entry point for chart data. The form design must exist. Dimensions, metrics and filters are
     * mutated in place with table, alias and sort information before sqlCombineGroup reads them,
     * so this order of steps is required.
     */
    @Override
    public ChartVO combinedGroup(CombinedGroupAO combinedGroupAO) {
        List<FieldFormItem> xFields = combinedGroupAO.getxFields();
        List<FieldFormItem> metrics = combinedGroupAO.getMetrics();
        Optional<FormDesign> formDesignOptional = formDesignService.find(combinedGroupAO.getFormId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单信息未找到");
        }

        FormDesign formDesign = formDesignOptional.get();
        //维度列表
        pullFieldFormItem(xFields, combinedGroupAO, formDesign);
        //指标列表
        pullMetricsFormItem(metrics, combinedGroupAO, formDesign);
        //过滤器列表
        pullFilterFormItem(combinedGroupAO, formDesign);

        return sqlCombineGroup(formDesign, xFields, metrics, combinedGroupAO);
    }

    /**
     * 处理过滤器
     *
     * @param combinedGroupAO
     * @param formDesign
     */
    private void pullFilterFormItem(CombinedGroupAO combinedGroupAO, FormDesign formDesign) {
        // An empty or null filter list is skipped. Each filter is resolved against the form design
        // in place.
        if (CollUtil.isNotEmpty(combinedGroupAO.getFilter())) {
            combinedGroupAO.getFilter().forEach(a -> handlerFilterFormItem(a, formDesign));
        }
    }

    /**
     * 处理度量列表
     *
     * @param metrics
     * @param combinedGroupAO
     * @param formDesign
     */
    private void pullMetricsFormItem(List<FieldFormItem> metrics, CombinedGroupAO combinedGroupAO, FormDesign formDesign) {
        // When metric sorting is on, only the first SortInfo is used. Every metric whose field
        // name equals its sort field id is flagged for ordering with that sort type.
        if (CollUtil.isNotEmpty(metrics)) {
            metrics.forEach(a -> {
                handlerFieldFormItem(a, formDesign);
                //添加指标排序
                if (combinedGroupAO.isMetricSort()) {
                    SortInfo sortInfo = combinedGroupAO.getSort().get(0);
                    if (a.getFieldName().equals(sortInfo.getSortFieldId())) {
                        a.setOrder(true);
                        a.setOrderType(sortInfo.getSortType());
                    }
                }
            });
        }
    }

    /**
     * 处理维度列表
     *
     * @param xFields
     * @param combinedGroupAO
     * @param formDesign
     */
    private void pullFieldFormItem(List<FieldFormItem> xFields, CombinedGroupAO combinedGroupAO, FormDesign formDesign) {
        // Same as the metric pass but gated by the dimension-sort flag, so at most one of the two
        // passes marks a sort column for a given request.
        if (CollUtil.isNotEmpty(xFields)) {
            xFields.forEach(a -> {
                handlerFieldFormItem(a, formDesign);
                //添加维度字段排序
                if (combinedGroupAO.isXFieldSort()) {
                    SortInfo sortInfo = combinedGroupAO.getSort().get(0);
                    if (a.getFieldName().equals(sortInfo.getSortFieldId())) {
                        a.setOrder(true);
                        a.setOrderType(sortInfo.getSortType());
                    }
                }
            });
        }
    }

    /**
     * 补全过滤项所在的表信息
     *
     * @param filterItem
     * @param formDesign
     */
    private void handlerFilterFormItem(FilterItem filterItem, FormDesign formDesign) {
        // Resolves a filter id to a table. System columns get the main table with alias "m". A
        // top-level form item match also gets the main table and stops the scan. A match inside a
        // child item gets the parent's table, with the parent's field name as alias. Child matches
        // do not stop the scan, so the last matching child wins. If the form has no items, the
        // filter stays unresolved.
        List<FormItem> formItems = formDesign.getFormItems();
        for (int i = 0; i < formItems.size(); i++) {
            FormItem mainItem = formItems.get(i);
            if (extraFieldList.contains(filterItem.getId())) {
                filterItem.setFieldName(filterItem.getId());
                filterItem.setMain(true);
                filterItem.setTableName(formDesign.getTableName());
                filterItem.setAlias("m");
            } else {
                if (mainItem.getFieldName().equals(filterItem.getId())) {
                    filterItem.setFieldName(filterItem.getId());
                    filterItem.setMain(true);
                    filterItem.setTableName(formDesign.getTableName());
                    filterItem.setAlias("m");
                    break;
                } else {
                    if (CollUtil.isNotEmpty(mainItem.getChildren())) {
                        for (int j = 0; j < mainItem.getChildren().size(); j++) {
                            FormItem childItem = mainItem.getChildren().get(j);
                            if (childItem.getFieldName().equals(filterItem.getId())) {
                                filterItem.setFieldName(filterItem.getId());
                                filterItem.setMain(false);
                                filterItem.setTableName(mainItem.getTableName());
                                filterItem.setAlias(mainItem.getFieldName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 补全维度或指标字段所在的表信息
     *
     * @param xField
     * @param formDesign
     */
    private void handlerFieldFormItem(FieldFormItem xField, FormDesign formDesign) {
        // Same resolution for dimensions and metrics, without any early exit. "deptName" is
        // rewritten to the stored column "deptid" and flagged as a department name. From then on
        // the comparisons on later passes see the rewritten name.
        List<FormItem> formItems = formDesign.getFormItems();
        for (int i = 0; i < formItems.size(); i++) {
            FormItem mainItem = formItems.get(i);
            if (extraFieldList.contains(xField.getFieldName())) {
                xField.setMain(true);
                xField.setTableName(formDesign.getTableName());
                xField.setAlias("m");
                if ("deptName".equals(xField.getFieldName())) {
                    xField.setDeptName(true);
                    xField.setFieldName("deptid");
                }
            } else {
                if (mainItem.getFieldName().equals(xField.getFieldName())) {
                    xField.setMain(true);
                    xField.setTableName(formDesign.getTableName());
                    xField.setAlias("m");
                } else {
                    if (CollUtil.isNotEmpty(mainItem.getChildren())) {
                        for (int j = 0; j < mainItem.getChildren().size(); j++) {
                            FormItem childItem = mainItem.getChildren().get(j);
                            if (childItem.getFieldName().equals(xField.getFieldName())) {
                                xField.setMain(false);
                                xField.setTableName(mainItem.getTableName());
                                xField.setAlias(mainItem.getFieldName());
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Passes straight through to the DAO query by application id and public flag.
     */
    @Override
    public Iterable<Dashboard> findByApplicationIdAndPublishStatus(String applicationId, boolean publicStatus) {
        return dashboardDao.findByAppIdAndIsPublic(applicationId, publicStatus);
    }

    @Override
    public void removeByApplicationId(String applicationId) {
        dashboardDao.removeByAppId(applicationId);
    }

    /**
     * sql组合
     *
     * @param formDesign
     * @param xFields
     * @param metrics
     * @param combinedGroupAO
     * @return
     */
    public ChartVO sqlCombineGroup(FormDesign formDesign, List<FieldFormItem> xFields, List<FieldFormItem> metrics, CombinedGroupAO combinedGroupAO) {
        ChartVO chartVO = new ChartVO();
        String type = combinedGroupAO.getType();
        String whereSql = getWhereSqlString(formDesign, combinedGroupAO);
        combinedGroupAO.setWhereSql(whereSql);

        // A metric chart needs exactly one metric. With no dimension, the total is the first value
        // of the first returned row. With one dimension, the one-dimension path runs. More
        // dimensions are rejected. This branch returns before the percentage step.
        if (type.equals("metric_chart")) {
            if (CollUtil.isEmpty(metrics) || metrics.size() != 1) {
                throw new FormException("0维度的维度表,指标值不可为空且仅可以指定一个");
            } else if (CollUtil.isEmpty(xFields)) {
                List<FieldMetrics> fieldMetricsList = getXFieldsValueByXFields(combinedGroupAO, null, metrics, whereSql);
                chartVO.setTotal(fieldMetricsList.get(0).getValues().get(0));
            } else if (CollUtil.isNotEmpty(xFields)) {
                if (xFields.size() != 1) {
                    throw new FormException("维度表,只支持0或者1维度");
                }
                //出现一个维度的情况
                this.oneXFieldsMetrics(combinedGroupAO, xFields, metrics, chartVO, whereSql);

            }
            return chartVO;
        }
        // Other chart types accept either one dimension with any metrics, or two dimensions with
        // exactly one metric. Every other combination throws.
        if (xFields.size() == 1) {
            //出现一个维度的情况
            this.oneXFieldsMetrics(combinedGroupAO, xFields, metrics, chartVO, whereSql);
        } else if (xFields.size() == 2 && metrics.size() == 1) {
            //两个维度的情况
            FieldFormItem firstXField = xFields.get(0);

            FieldFormItem secordXField = xFields.get(1);

            FieldFormItem metricFormItem = metrics.get(0);

            // Each returned row holds a first dimension value, a second dimension value and one
            // metric value.
            List<FieldMetric> fieldMetrics = getMetricValueByTwoXFields(combinedGroupAO, firstXField, secordXField, metricFormItem, whereSql);
            // Date dimensions are regrouped by their group rule and department dimensions are
            // mapped to their department level before pivoting. Rows whose department falls
            // outside that level come back null and are dropped.
            if (firstXField.isDateType() || secordXField.isDateType() || firstXField.isDeptName() || secordXField.isDeptName()) {
                // 日期分组规则转换
                fieldMetrics.forEach(a -> {
                    if (firstXField.isDateType()) {
                        a.setFirstField(DateConverter.converterByGroupRule(a.getFirstField(), firstXField.getGroupRule()));
                    }
                    if (secordXField.isDateType()) {
                        a.setSecondField(DateConverter.converterByGroupRule(a.getSecondField(), secordXField.getGroupRule()));
                    }
                    // a.getFirstField 处理
                    if (firstXField.isDeptLevel()) {
                        // The department table is loaded again for each row and each department
                        // dimension.
                        Map<String, Dept> deptAllInfo = DeptHelper.processMessage();
                        a.setFirstField(DeptHelper.processByDeptLevel(a.getFirstField(), firstXField.getDeptLevel(), deptAllInfo));
                    }
                    // a.getSecordField 处理
                    if (secordXField.isDeptLevel()) {
                        Map<String, Dept> deptAllInfo = DeptHelper.processMessage();
                        a.setSecondField(DeptHelper.processByDeptLevel(a.getSecondField(), secordXField.getDeptLevel(), deptAllInfo));
                    }
                });
                //不在该层级的部门不参与统计
                fieldMetrics.removeIf(a -> a.getFirstField() == null || a.getSecondField() == null);
            }

            this.pullMetricsTwoxFieldData(metricFormItem, firstXField, secordXField, fieldMetrics, chartVO, type);
        } else {
            // 其他维度和指标数量的组合不支持
            throw new FormException("维度和指标的数量暂时不支持该图标类型");
        }
        //需要百分比的特殊处理
        calcuteHandler(combinedGroupAO, chartVO);
        return chartVO;
    }

    /**
     * 获取维度的值，
     *
     * @param combinedGroupAO
     * @param xFieldFormItem
     * @param metrics
     * @return 维度值及对应的指标值
     */
    private List<FieldMetrics> getXFieldsValueByXFields(CombinedGroupAO combinedGroupAO, FieldFormItem xFieldFormItem, List<FieldFormItem> metrics, String whereSql) {
        return dataProcessInterface.queryDashboard(combinedGroupAO,xFieldFormItem,metrics,whereSql);
    }

    /**
     * 获取权限与过滤信息
     *
     * @param formDesign
     * @param combinedGroupAO
     * @return
     */
    private String getWhereSqlString(FormDesign formDesign, CombinedGroupAO combinedGroupAO) {
        String permission = combinedGroupAO.getPermission();
        Condition authCondition = null, filterCondition = null;
        String whereSql = null;
        if ("self".equals(permission)) {
            if (formDesign.getFormType() == 2) {
                PermissionValue permissionValue = FormDesignHelper.getPermissionValue(formDesign,combinedGroupAO.getUserId(),combinedGroupAO.getDeptId(),combinedGroupAO.getRoleIds());
                if (permissionValue.isManageSelf() && !permissionValue.isManageAll() && !permissionValue.isView()) {
                    authCondition = dataProcessInterface.buildAuthSelf(combinedGroupAO.getUserId());
                }
            } else if (formDesign.getFormType() == 1) {
                authCondition = dataProcessInterface.buildAuth(formDesign,combinedGroupAO.getUserId(),"m");
            }
        }
        List<FilterItem> filterItemList = combinedGroupAO.getFilter();
        if (CollUtil.isNotEmpty(filterItemList)) {
            filterCondition = dataProcessInterface.buildFilter(filterItemList);
        }
        if (authCondition != null && filterCondition != null) {
            whereSql = ComboCondition.and(authCondition, filterCondition).toString();
        } else if (authCondition != null) {
            whereSql = authCondition.toString();
        } else if (filterCondition != null) {
            whereSql = filterCondition.toString();
        }
        return whereSql;
    }

    /**
     * 百分比计算
     *
     * @param combinedGroupAO
     * @param chartVO
     */
    private void calcuteHandler(CombinedGroupAO combinedGroupAO, ChartVO chartVO) {
        if ("pie_chart".equals(combinedGroupAO.getType())) {
            List<PieSerie> pieSerieList = chartVO.getSeries();
            if (CollUtil.isNotEmpty(pieSerieList)) {
                PieSerie pieSerie = pieSerieList.get(0);
                if ("percent".equals(pieSerie.getCalcute()) && CollUtil.isNotEmpty(pieSerie.getData())) {
                    // Null pie values are skipped when summing and keep their null.
                    BigDecimal total = pieSerie.getData().stream().filter(a -> a.getValue() != null).map(a -> a.getValue()).reduce(new BigDecimal(0), (total1, value) ->
                            total1.add(value)
                    );
                    if (total.compareTo(BigDecimal.ZERO) != 0) {
                        PieSerieItem valuePieSerieItem = null;
                        BigDecimal percentTotal = new BigDecimal(0);
                        for (int i = 0; i < pieSerie.getData().size(); i++) {
                            PieSerieItem pieSerieItem = pieSerie.getData().get(i);
                            if (pieSerieItem.getValue() != null) {
                                valuePieSerieItem = pieSerieItem;
                                pieSerieItem.setValue(pieSerieItem.getValue().divide(total, BigDecimal.ROUND_HALF_UP, BigDecimal.ROUND_HALF_UP));
                                percentTotal = percentTotal.add(pieSerieItem.getValue());
                            }
                        }
                        //总误差修复
                        if (!percentTotal.equals(1)) {
                            BigDecimal errorValue = new BigDecimal(1).subtract(percentTotal);
                            valuePieSerieItem.setValue(valuePieSerieItem.getValue().add(errorValue));
                        }
                    }
                }
            }
        } else {
            // Bar-like charts: each series marked "percent" is normalised on its own, across its
            // own category values.
            List<BarSerie> barSerieList = chartVO.getSeries();
            if (CollUtil.isNotEmpty(barSerieList)) {
                for (int i = 0; i < barSerieList.size(); i++) {
                    BarSerie barSerie = barSerieList.get(i);
                    if ("percent".equals(barSerie.getCalcute()) && CollUtil.isNotEmpty(barSerie.getData())) {
                        BigDecimal total = barSerie.getData().stream().filter(a -> a != null).reduce(new BigDecimal(0), (total1, value) ->
                                total1.add(value)
                        );
                        if (total.compareTo(BigDecimal.ZERO) != 0) {
                            // Tracks the last non-null slot, because that slot absorbs the
                            // rounding remainder.
                            int lastValueIndex = -1;
                            BigDecimal percentTotal = new BigDecimal(0);
                            for (int k = 0; k < barSerie.getData().size(); k++) {
                                BigDecimal valueItem = barSerie.getData().get(k);
                                if (valueItem != null) {
                                    lastValueIndex = k;
                                    BigDecimal percentValue = valueItem.divide(total, BigDecimal.ROUND_HALF_UP, BigDecimal.ROUND_HALF_UP);
                                    barSerie.getData().set(k, percentValue);
                                    percentTotal = percentTotal.add(percentValue);
                                }
                            }
                            if (!percentTotal.equals(1)) {
                                BigDecimal errorValue = new BigDecimal(1).subtract(percentTotal);
                                barSerie.getData().set(lastValueIndex, barSerie.getData().get(lastValueIndex).add(errorValue)).add(errorValue);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 出现一个维度的情况
     *
     * @param combinedGroupAO 组合查询对象
     * @param xFields         1个维度
     * @param metrics         多个度量
     * @param chartVO         返回对象
     * @param whereSql
     */
    private void oneXFieldsMetrics(CombinedGroupAO combinedGroupAO, List<FieldFormItem> xFields, List<FieldFormItem> metrics,
                                   ChartVO chartVO, String whereSql) {
        String type = combinedGroupAO.getType();
        FieldFormItem xFieldItem = xFields.get(0);
        List<FieldMetrics> fieldMetricsList = getXFieldsValueByXFields(combinedGroupAO, xFields.get(0), metrics, whereSql);
        //如果是饼图，仅可以解析第1条指标数据
        if (type.equals("pie_chart")) {
            Map<String, BigDecimal> metricsMap = new LinkedHashMap<>(fieldMetricsList.size());
            fieldMetricsList.forEach(a -> metricsMap.put(a.getField(), a.getValues().get(0)));
            this.pullPieMetricsData(combinedGroupAO, xFieldItem, metrics.get(0), metricsMap, chartVO, type);
        } else {
            this.pullMetricsData(combinedGroupAO, xFieldItem, metrics, fieldMetricsList, chartVO, type);
        }
    }

    /**
     * 将排序指标调整到首位
     *
     * @param combinedGroupAO
     * @param metrics
     */
    private void adjustmentXField(CombinedGroupAO combinedGroupAO, List<FieldFormItem> metrics) {
        if (combinedGroupAO.isMetricSort() && metrics.size() > 1) {
            //定位到排序字段id
            String sortFieldValue = combinedGroupAO.getSort().get(0).getSortFieldId();
            Optional<FieldFormItem> fieldFormItemOptional = metrics.stream().filter(a -> sortFieldValue.equals(a.getFieldName())).findFirst();
            if (fieldFormItemOptional.isPresent()) {
                metrics.remove(fieldFormItemOptional.get());
                metrics.add(0, fieldFormItemOptional.get());
            }
        }
    }

    /**
     * 组合两个维度数据
     *
     * @param metricFormItem
     * @param firstXField
     * @param secordXField
     * @param fieldMetrics
     * @param chartVO
     * @param type
     */
    private void pullMetricsTwoxFieldData(FieldFormItem metricFormItem, FieldFormItem firstXField, FieldFormItem secordXField,
                                          List<FieldMetric> fieldMetrics, ChartVO chartVO, String type) {
        List<BarSerie> data = chartVO.getSeries();
        if (CollUtil.isEmpty(data)) {
            data = Lists.newArrayList();
        }
        chartVO.setSeries(data);
        List<BarSerie> dataTemp = data;
        // "column_chart" becomes series type "bar". Other types lose the "_chart" suffix, so
        // "line_chart" becomes "line".
        String typeTemp = "column_chart".equals(type) ? "bar" : type.replaceAll("_chart", "");
        Map<String, Dept> deptMap = null;
        if (secordXField.isDeptLevel()) {
            deptMap = DeptHelper.processMessage();
        }
        Map<String, Dept> deptMapfinal = deptMap;
        // A random separator in the pair key keeps, for example, "ab"+"c" and "a"+"bc" from
        // sharing a key, unless the values themselves contain the separator.
        String seed = RandomUtil.randomString(5);
        //日期或部门层级转换后相同的两个维度值，按指标的计算方式重新聚合
        Map<String, FieldMetric> metricsMap = fieldMetrics.stream().collect(Collectors.groupingBy(a -> a.getFirstField() + seed + a.getSecondField(),
                Collectors.collectingAndThen(Collectors.toList(), group -> {
                    FieldMetric fieldMetric = group.get(0);
                    if (group.size() > 1) {
                        fieldMetric.setValue(SummaryHelper.compute(metricFormItem.getAggregateType(),
                                group.stream().map(FieldMetric::getValue).collect(Collectors.toList())));
                    }
                    return fieldMetric;
                })));
        Collection<String> secordXFieldValues = fieldMetrics.stream().map(FieldMetric::getSecondField).distinct().collect(Collectors.toList());
        Collection<String> firstXFieldValues = fieldMetrics.stream().map(FieldMetric::getFirstField).distinct().collect(Collectors.toList());
        secordXFieldValues.forEach(secord -> {
            BarSerie barSerie = new BarSerie();
            barSerie.setName(secord);
            barSerie.setType(typeTemp);
            barSerie.setFieldId(metricFormItem.getId());
            barSerie.setCalcute(metricFormItem.getCalcute());
            List<BigDecimal> barSerieData = Lists.newArrayList();
            firstXFieldValues.forEach(first -> {
                FieldMetric temp = metricsMap.get(first + seed + secord);
                if (temp != null) {
                    barSerieData.add(temp.getValue());
                } else {
                    barSerieData.add(null);
                }
            });
            barSerie.setData(barSerieData);
            dataTemp.add(barSerie);
        });
        data = dataTemp;
        Axis axis = new Axis();
        axis.setData(firstXFieldValues);
        // A column chart puts the first-dimension categories on the y axis; every other type puts
        // them on the x axis.
        if (type.equals("column_chart")) {
            chartVO.setyAxis(axis);
        } else {
            chartVO.setxAxis(axis);
        }
    }

    /**
     * @param combinedGroupAO
     * @param xField
     * @return
     */
    private List<String> getGroupValue(CombinedGroupAO combinedGroupAO, FieldFormItem xField, String whereSql) {
        return dataProcessInterface.queryGroupValue(combinedGroupAO,xField,whereSql);
    }

    /**
     * 仅一个维度，多个度量结果组合
     *
     * @param combinedGroupAO
     * @param xField
     * @param metrics
     * @param fieldMetricsList
     * @param chartVO
     * @param type
     */
    private void pullMetricsData(CombinedGroupAO combinedGroupAO, FieldFormItem xField, List<FieldFormItem> metrics, List<FieldMetrics> fieldMetricsList,
                                 ChartVO chartVO, String type) {
        List<BarSerie> data = chartVO.getSeries();
        if (CollUtil.isEmpty(data)) {
            data = Lists.newArrayList();
        }
        chartVO.setSeries(data);

        //日期分组规则处理
        if (xField.isDateType()) {
            // Date regrouping and department levelling rewrite the row keys and then re-aggregate,
            // so the row count can shrink. For example, two days in the same month collapse into
            // one monthly row.
            fieldMetricsList = this.dateHandler(xField, metrics, fieldMetricsList);
        }

        //部门层级分组处理
        if (xField.isDeptLevel()) {
            fieldMetricsList = this.deptHandler(xField, metrics, fieldMetricsList);
        }
        Collection<String> xAxisDate = null;

        if (CollUtil.isNotEmpty(chartVO.getxAxisDate())) {
            xAxisDate = chartVO.getxAxisDate();
        } else {
            xAxisDate = fieldMetricsList.stream().map(a -> a.getField()).collect(Collectors.toList());
        }
        //判断是否需要控制数量
        if (combinedGroupAO.isNeedSize() && combinedGroupAO.getSize() == xAxisDate.size()) {
            xAxisDate = xAxisDate.stream().limit(combinedGroupAO.getSize()).collect(Collectors.toList());
        }
        for (int i = 0; i < metrics.size(); i++) {
            FieldFormItem metricFormItem = metrics.get(i);
            BarSerie barSerie = new BarSerie();
            barSerie.setName(metricFormItem.getTitle());
            barSerie.setCalcute(metricFormItem.getCalcute());
            barSerie.setFieldId(metricFormItem.getId());

            String typeTemp = type.replaceAll("_chart", "");
            if ("column_chart".equals(type)) {
                typeTemp = "bar";
            }
            int index = i;
            // Metric i takes element i of every row's values, which relies on the query returning
            // values in metric order.
            barSerie.setData(fieldMetricsList.stream().map(a -> a.getValues().get(index)).collect(Collectors.toList()));
            barSerie.setType(typeTemp);
            data.add(barSerie);
        }
        //若为指标,那么返回数据是一定只有一个返回条数的
        if (type.equals("metric_chart")) {
            // For a metric chart, the total is the sum of the first metric over all rows, with
            // nulls skipped.
            BigDecimal total = fieldMetricsList.stream().map(a -> a.getValues().get(0)).collect(Collectors.toList()).stream()
                    .filter(a -> a != null)
                    .reduce(new BigDecimal(0), (total1, value) ->
                            total1.add(value));
            chartVO.setTotal(total);
        }

        //解析时间轴信息
        pullAxis(chartVO, type, xAxisDate);
    }

    /**
     * 时间轴信息组装
     *
     * @param chartVO
     * @param type
     * @param xAxisDate
     */
    private void pullAxis(ChartVO chartVO, String type, Collection<String> xAxisDate) {
        if (CollUtil.isEmpty(chartVO.getxAxisDate())) {
            chartVO.setxAxisDate(xAxisDate);
            Axis axis = new Axis();
            axis.setData(xAxisDate);
            if (type.equals("column_chart")) {
                chartVO.setyAxis(axis);
            } else {
                chartVO.setxAxis(axis);
            }
        }

    }

    /**
     * Maps each department key to its department at the requested level and drops keys outside
     * that level. It then re-aggregates by the metric. The running index records each entry's
     * original position for SummaryHelper.
     */
    private Map<String, BigDecimal> deptHandler(FieldFormItem xField, FieldFormItem metricFormItem, Map<String, BigDecimal> metricsMap) {
        Map<String, Dept> deptAllInfo = DeptHelper.processMessage();
        List<MetricsBean> metricsBeanList = new ArrayList<>(metricsMap.size());
        int index = 1;
        for (Map.Entry<String, BigDecimal> entry : metricsMap.entrySet()) {
            String newKey = DeptHelper.processByDeptLevel(entry.getKey(), xField.getDeptLevel(), deptAllInfo);
            MetricsBean metricsBean = new MetricsBean(newKey, entry.getValue().doubleValue(), index++);
            metricsBeanList.add(metricsBean);
        }
        //不在该层级的部门不参与统计
        metricsBeanList.removeIf(a -> a.getKey() == null);
        return SummaryHelper.productMap(metricFormItem, metricsBeanList);
    }

    /**
     * Rekeys each date by the dimension's group rule and re-aggregates by the metric. Unlike the
     * department variant, no entries are dropped.
     */
    private Map<String, BigDecimal> dateHandler(FieldFormItem xField, FieldFormItem metricFormItem, Map<String, BigDecimal> metricsMap) {
        List<MetricsBean> metricsBeanList = new ArrayList<>(metricsMap.size());
        int index = 1;
        for (Map.Entry<String, BigDecimal> entry : metricsMap.entrySet()) {
            String newKey = DateConverter.converterByGroupRule(entry.getKey(), xField.getGroupRule());
            MetricsBean metricsBean = new MetricsBean(newKey, entry.getValue().doubleValue(), index++);
            metricsBeanList.add(metricsBean);
        }

        return SummaryHelper.productMap(metricFormItem, metricsBeanList);
    }

    /**
     * Rewrites each row's field in place, so the caller's list is changed before being
     * re-aggregated.
     */
    private List<FieldMetrics> dateHandler(FieldFormItem xField, List<FieldFormItem> metricFormItem, List<FieldMetrics> fieldMetricsList) {

        //日期转换结果
        fieldMetricsList.forEach(a -> {
            a.setField(DateConverter.converterByGroupRule(a.getField(), xField.getGroupRule()));
        });
        //重新聚合结果
        return SummaryHelper.productList(metricFormItem, fieldMetricsList);
    }


    /**
     * Loads the department table once, then rewrites, filters and re-aggregates the rows in place.
     */
    private List<FieldMetrics> deptHandler(FieldFormItem xField, List<FieldFormItem> metricFormItem, List<FieldMetrics> fieldMetricsList) {
        Map<String, Dept> deptAllInfo = DeptHelper.processMessage();
        //部门层级结果
        fieldMetricsList.forEach(a -> {
            a.setField(DeptHelper.processByDeptLevel(a.getField(), xField.getDeptLevel(), deptAllInfo));
        });
        //不在该层级的部门不参与统计
        fieldMetricsList.removeIf(a -> a.getField() == null);
        //重新聚合结果
        return SummaryHelper.productList(metricFormItem, fieldMetricsList);
    }


    /**
     * 组装饼图数据
     *
     * @param metricFormItem
     * @param metricsMap
     * @param chartVO 返回对象
     * @param type    chart type
     */
    private void pullPieMetricsData(CombinedGroupAO combinedGroupAO, FieldFormItem xField, FieldFormItem metricFormItem, Map<String, BigDecimal> metricsMap,
                                    ChartVO chartVO, String type) {
        PieSerie pieSerie = new PieSerie();

        type = type.replaceAll("_chart", "");
        pieSerie.setType(type);
        pieSerie.setFieldId(metricFormItem.getId());
        pieSerie.setCalcute(metricFormItem.getCalcute());
        List<PieSerieItem> pieSerieItems = Lists.newArrayList();
        //如果分组规则为日期类型，需要重新处理指标结构
        if (xField.isDateType()) {
            // Regrouping happens before the categories are read, so slices are named by the
            // converted keys.
            metricsMap = this.dateHandler(xField, metricFormItem, metricsMap);
        }
        //如果分组规则为部门层级，需要重新处理指标结构
        if (xField.isDeptLevel()) {
            metricsMap = this.deptHandler(xField, metricFormItem, metricsMap);
        }
        Collection<String> xAxisDate = null;
        if (CollUtil.isNotEmpty(chartVO.getxAxisDate())) {
            xAxisDate = chartVO.getxAxisDate();
        } else {
            xAxisDate = metricsMap.keySet();
        }
        //设置了数量且维度不是日期或部门层级时，需要加入其他项
        if (combinedGroupAO.isNeedSize() && !xField.isDateType() && !xField.isDeptLevel() && xAxisDate.size() == combinedGroupAO.getSize()) {
            MetricsBean residue = getResidueXFieldsValueByXFields(combinedGroupAO, xField, metricFormItem, combinedGroupAO.getWhereSql());
            if (StrUtil.isNotEmpty(residue.getKey())) {
                PieSerieItem pieSerieItem = new PieSerieItem();
                pieSerieItem.setName(residue.getKey());
                // The residue arrives as a Number. It goes through a double and is rounded half-up
                // to three decimal places.
                BigDecimal bigDecimal = new BigDecimal(residue.getValue().doubleValue());
                bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
                pieSerieItem.setValue(bigDecimal);
                pieSerieItems.add(pieSerieItem);
            }
        }
        //如果维度为日期或者部门层级，那么需要超量处理
        if (combinedGroupAO.isNeedSize() && xAxisDate.size() > combinedGroupAO.getSize() && (xField.isDateType() || xField.isDeptLevel())) {
            xAxisDate = xAxisDate.stream().limit(combinedGroupAO.getSize()).collect(Collectors.toList());
            BigDecimal otherValue = SummaryHelper.residueValue(metricsMap, metricFormItem.getSummary(), combinedGroupAO.getSize());
            PieSerieItem pieSerieItem = new PieSerieItem();
            pieSerieItem.setName("其他");
            pieSerieItem.setValue(otherValue);
            pieSerieItems.add(pieSerieItem);
        }

        Map<String, BigDecimal> finalMetricsMap = metricsMap;
        xAxisDate.forEach(a -> {
            PieSerieItem pieSerieItem = new PieSerieItem();
            pieSerieItem.setName(a);
            // When the categories come from an existing x axis, a name missing from this map gives
            // a slice with a null value.
            pieSerieItem.setValue(finalMetricsMap.get(a));
            pieSerieItems.add(pieSerieItem);
        });
        pieSerie.setData(pieSerieItems);
        List<PieSerie> data = Lists.newArrayList();
        data.add(pieSerie);
        chartVO.setSeries(data);
        this.pullAxis(chartVO, type, xAxisDate);
    }

    /**
     * @param combinedGroupAO
     * @param xFieldFormItem
     * @param metricFormItem
     * @param whereSql
     * @return
     */
    private MetricsBean getResidueXFieldsValueByXFields(CombinedGroupAO combinedGroupAO, FieldFormItem xFieldFormItem, FieldFormItem metricFormItem, String whereSql) {
        MetricsBean residue = dataProcessInterface.queryResidueDashboard(combinedGroupAO, xFieldFormItem, metricFormItem, whereSql);
        return residue;
    }

    private List<FieldMetric> getMetricValueByTwoXFields(CombinedGroupAO combinedGroupAO, FieldFormItem firstXField, FieldFormItem secordXField, FieldFormItem metricFormItem, String whereSql) {
        return dataProcessInterface.getMetricValueByTwoXFields(combinedGroupAO,metricFormItem,firstXField,secordXField,whereSql);
    }

}
