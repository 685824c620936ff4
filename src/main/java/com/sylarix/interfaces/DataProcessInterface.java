/*
 * Declares the data-access contract for form records. It covers saving, loading and deleting rows,
 * paged list queries for several views, and building permission and filter conditions as
 * sqlbuilder Condition objects. It also covers dashboard aggregation, data-scope permission
 * records and plain SQL helpers. Most list queries take a filterSql string next to the paging
 * arguments, and several take the form design as an Optional. The to-do and done queries take a
 * field name where the others take a user id.
 */
package com.sylarix.interfaces;

import com.healthmarketscience.sqlbuilder.Condition;
import com.sylarix.core.dashboard.FieldMetric;
import com.sylarix.core.dashboard.FieldMetrics;
import com.sylarix.core.helpers.MetricsBean;
import com.sylarix.core.model.FieldFormItem;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.SinoformDataPerm;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.model.FormValue;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface DataProcessInterface {

    /***********************************************/
    // base
    /***********************************************/
    void saveOrUpdate(FormValue formValue, FormDesign formDesign);

    /**
     * Lookups take a table name, while saveOrUpdate and delete take the whole form design.
     */
    FormValue findById(String id, String tableName);

    List<FormValue> findByIds(List<String> ids, String tableName);

    void delete(String id, FormDesign formDesign);

    /***********************************************/
    // 查询
    /***********************************************/
    Page query(Pageable page, FormDesign design, String orgCode, String userId, String filterSql);

    /**
     * Only the self and search-values queries also take a keyword; the draft and all-record
     * queries take just filterSql.
     */
    Page querySearchSelfWithoutWorkflow(Pageable page, Optional<FormDesign> formDesign, String userId, String filterKeyword, String filterSql);

    Page queryDraftList(Pageable page, Optional<FormDesign> formDesign, String userId, String filterSql);

    Page queryAllWithoutWorkflow(Pageable page, Optional<FormDesign> formDesign, String userId, String filterSql);

    Page querySearchAllWithoutWorkflow(Pageable page, Optional<FormDesign> formDesign, String userId, String filterSql);

    // 我發起的
    Page querySelfWithoutWorkflow(Pageable page, Optional<FormDesign> formDesign, String userId, String filterKeyword, String filterSql);

    //待办
    Page queryToDoList(Pageable page, FormDesign formDesign, String fieldName, String filterSql);

    // 已办
    Page queryDoneList(Pageable page, FormDesign formDesign, String fieldName, String filterSql);

    Condition buildAuthSelf(String userId);

    /**
     * Viewers arrive here as one string, whereas NewSqlQueryBuilder.buildAuth takes them as a
     * collection.
     */
    Condition buildAuth(FormDesign formDesign, String userId, String viewerList);

    // filter 列表处理
    Condition buildFilter(List<FilterItem> filterItems);

    List<String> getOverallvalue(String formId, String userId, String fieldName);

    /**
     * Dashboard queries take the combined group request and the group and metric fields, plus a
     * dept id.
     */
    List<FieldMetrics> queryDashboard(CombinedGroupAO viewDashboardAIO, FieldFormItem groupField, List<FieldFormItem> metricFields, String deptId);

    List<String> queryGroupValue(CombinedGroupAO get, FieldFormItem groupField,String detpId);

    List<FieldMetric> getMetricValueByTwoXFields(CombinedGroupAO viewDashboardAIO, FieldFormItem x1, FieldFormItem x2, FieldFormItem y1, String deptId);

    MetricsBean queryResidueDashboard(CombinedGroupAO viewDashboardAIO, FieldFormItem deadline, FieldFormItem configEnable, String deptId);

    Page querySearchValues(Pageable page, Optional<FormDesign> form, String userId, String filterKeyword, String filterSql);

    // 编辑数据范围权限
    void saveSinoformDataPerm(List<SinoformDataPerm> sinoformDataPerms);

    /**
     * Permission records are looked up by form design id, org code and a list of dept codes.
     */
    List<SinoformDataPerm> findSinoformDataPermByFormDesignId(String formDesignId, String orgCode, List<String> deptCodes);

    void save(Object o);

    /**
     * Parameters travel separately from the SQL text; queryForList returns a list typed by the
     * given class.
     */
    void update(String sql, Object... params);

    <T> List<T> queryForList(String sql, Class<T> clazz, Object... params);


    /**
     * Order clause text is derived from the Pageable alone.
     */
    String getOrderBySql(Pageable page);
}
