/*
 * Stores and reads form records through JDBC, each kept as a JSON overallvalue column, and serves
 * paged lists, draft and workflow to-do/done lists, single and batch reads, saves, deletes,
 * data-permission rows and dashboard aggregates. The listing methods build a FROM/WHERE fragment
 * and hand it to queryPage (or build a full statement in queryFlowDataList). That step wraps it in
 * a SELECT, rewrites it with ChildFormSqlParser, and runs a count query and a paged query with the
 * same positional parameters. filterChildFormData then trims the child-form arrays. Dashboard
 * methods build their FROM clause with productSqlFrom, which joins child tables to a base table by
 * alias, and then add grouping, ordering and limits. The injected JdbcTemplate runs every
 * statement, and databaseType picks the paging syntax.
 */
package com.sylarix.interfaces;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.healthmarketscience.sqlbuilder.BinaryCondition;
import com.healthmarketscience.sqlbuilder.ComboCondition;
import com.healthmarketscience.sqlbuilder.Condition;
import com.healthmarketscience.sqlbuilder.CustomSql;
import com.mongodb.BasicDBObject;
import com.sylarix.build.NewSqlQueryBuilder;
import com.sylarix.config.AppConfig;
import com.sylarix.core.dashboard.FieldMetric;
import com.sylarix.core.dashboard.FieldMetrics;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.helpers.MetricsBean;
import com.sylarix.core.model.BaseFormItem;
import com.sylarix.core.model.DeptUserInfo;
import com.sylarix.core.model.FieldFormItem;
import com.sylarix.core.model.FlowRead;
import com.sylarix.core.model.FlowWrite;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.SinoformDataPerm;
import com.sylarix.core.model.User;
import com.sylarix.core.model.rescource.FormPermissionItem;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.model.FormValue;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.helper.ChildFormSqlParser;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.helper.SaveFormDataSqlBuilder;
import com.sylarix.intellisenseform.utils.ObjectUtil;
import com.sylarix.intellisenseform.utils.QueryHelpers;
import com.sylarix.intellisenseform.utils.sql.ObjectToSqlHelpers;
import com.sylarix.model.SqlBuilderResult;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Abstract so a database-specific subclass can replace getOrderBySql, which every paged query here
 * appends before paging.
 */
public abstract class AbstractDataProcessInterface implements DataProcessInterface {

    private static final Logger log = LoggerFactory.getLogger(AbstractDataProcessInterface.class);

    /**
     * queryPage returns the "data" object of overallvalue only for QUERY_TYPE_DATA; any other
     * value, QUERY_TYPE_SEARCH_VALUE included, returns the "searchValues" object.
     */
    private static final String QUERY_TYPE_DATA = "data";
    private static final String QUERY_TYPE_SEARCH_VALUE = "searchValue";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Passed to QueryHelpers.createPageSQL and createGreatPageSQL, which choose the paging form
     * for the configured database.
     */
    @Value("${database.type}")
    private String databaseType;

    /**
     * Supplies isQueryRecursionDept, which picks the permission subject type, and the dept leader
     * roles used by isLeader and buildAuth.
     */
    @Autowired
    private AppConfig appConfig;

    @Autowired
    private LoginUserService loginUserService;

    @Override
    public Page query(Pageable pageable, FormDesign formDesign, String userId, String deptId, String queryCriteriaItems) {

        // An absent condition is passed on as null, so queryCriteria adds no extra AND clause.
        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        return queryCriteria(queryCriteriaItems, pageable, formDesign, userId, deptId, criteria.isPresent() ? criteria.get() : null, QUERY_TYPE_DATA);
    }

    @Override
    public Page<BasicDBObject> querySearchValues(Pageable pageable, Optional<FormDesign> formDesignOptional, String userId, String deptId, String queryCriteriaItems) {
        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        // get() on an empty optional throws NoSuchElementException, so callers must pass a present
        // form design.
        return queryCriteria(queryCriteriaItems, pageable, formDesignOptional.get(), userId, deptId, criteria.isPresent() ? criteria.get() : null, QUERY_TYPE_SEARCH_VALUE);
    }

    /**
     * Lists every record of the form without joining the permission table; the only bound
     * parameter is the form id, which matches the single placeholder in "formdesignid = ?".
     */
    public Page queryAllWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional, String queryCriteriaItems, String userId, String queryType) {
        if (!formDesignOptional.isPresent()) {
            // A missing form design yields an empty page whose total is 0 rather than an
            // exception.
            return new PageImpl(new ArrayList(), pageable, 0);
        }
        FormDesign formDesign = formDesignOptional.get();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" FROM " + formDesign.getTableName()).append(" " + "FORMDATA").append(" where formdesignid = ? ");

        // With a null userId no dept filter is added; otherwise appendInDeptCondition may narrow
        // the rows to the depts this user manages for the form.
        if (userId != null) {
            appendInDeptCondition(formDesign, stringBuilder, userId);
        }
        Optional<ComboCondition> whereSql = NewSqlQueryBuilder.build(queryCriteriaItems);
        // An empty combo condition renders as an empty string, and appending it after " AND "
        // would leave a dangling AND, so the text is checked as well as presence.
        if (whereSql.isPresent() && !StringUtils.isEmpty(whereSql.get().toString())) {
            stringBuilder.append(" AND ").append(whereSql.get());
        }

        return queryPage(queryCriteriaItems, formDesign, "FORMDATA", pageable, stringBuilder, queryType, formDesign.getId());
    }

    @Override
    public Page queryAllWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional, String queryCriteriaItems, String userId) {
        return queryAllWithoutWorkflow(pageable, formDesignOptional, queryCriteriaItems, userId, QUERY_TYPE_DATA);
    }

    @Override
    public Page querySearchAllWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional, String queryCriteriaItems, String userId) {
        return queryAllWithoutWorkflow(pageable, formDesignOptional, queryCriteriaItems, userId, QUERY_TYPE_SEARCH_VALUE);
    }

    @Override
    public Page querySelfWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional, String queryCriteriaItems, String userId, String deptId) {
        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        return queryCriteria(queryCriteriaItems, pageable, formDesignOptional.get(), userId, deptId, criteria.isPresent() ? criteria.get() : null, QUERY_TYPE_DATA);
    }

    @Override
    public Page querySearchSelfWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional, String userId, String deptId, String queryCriteriaItems) {
        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        return queryCriteria(queryCriteriaItems, pageable, formDesignOptional.get(), userId, deptId, criteria.isPresent() ? criteria.get() : null, QUERY_TYPE_SEARCH_VALUE);
    }

    /**
     * The three placeholders are bound in order to the form id, the user id and the draft status
     * literal passed at the end of the queryPage call.
     */
    @Override
    public Page queryDraftList(Pageable pageable, Optional<FormDesign> formDesignOptional, String userId, String queryCriteriaItems) {

        StringBuilder sql = new StringBuilder();
        sql.append(" FROM " + formDesignOptional.get().getTableName()).append(" " + "FORMDATA").append(" where formdesignid = ? and userId = ? and status = ? ");

        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        // Emptiness is checked here through ComboCondition.isEmpty rather than through its
        // rendered text.
        if (criteria.isPresent() && !criteria.get().isEmpty()) {
            sql.append(" AND ").append(criteria.get());
        }
        return queryPage(queryCriteriaItems, formDesignOptional.get(), "FORMDATA", pageable, sql, QUERY_TYPE_DATA, formDesignOptional.get().getId(), userId, "草稿");
    }

    @Override
    public Page queryToDoList(Pageable pageable, FormDesign formDesign, String userId, String queryCriteriaItems) {
        // Each result row gets every FlowWrite field name overlaid from the matching flow-table
        // column.
        return queryFlowDataList(pageable, formDesign, userId, queryCriteriaItems, "SINOFORM_FLOW_WRITE", ObjectUtil.getAllFieldName(FlowWrite.class));
    }

    @Override
    public Page queryDoneList(Pageable pageable, FormDesign formDesign, String userId, String queryCriteriaItems) {
        // Same as the to-do list, but reads the SINOFORM_FLOW_READ table and overlays the FlowRead
        // field names.
        return queryFlowDataList(pageable, formDesign, userId, queryCriteriaItems, "SINOFORM_FLOW_READ", ObjectUtil.getAllFieldName(FlowRead.class));
    }

    /**
     * Joins the form table, the permission table and the given flow table. A row is kept when the
     * flow entry belongs to userId, STATTAG is not '0' and the permission subject is the same
     * user.
     */
    public Page queryFlowDataList(Pageable pageable, FormDesign formDesign, String userId, String queryCriteriaItems, String flowTableName, List<String> resultColumn) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT OVERALLVALUE, FLOW.*, ").append("FORMDATA").append(".ID FORMID FROM ").append(formDesign.getTableName())
                .append(" ").append("FORMDATA").append(",")
                .append(" SINOFORM_DATA_PERM PERM, ").append(flowTableName).append(" FLOW ")
                .append(" WHERE ").append("FORMDATA").append(".ID = PERM.DATA_ID ")
                .append(" AND ").append("FORMDATA").append(".ID = FLOW.RECORDID ")
                .append(" AND FLOW.STATTAG != '0'")
                .append(" AND FLOW.USER_ID = ?")
                .append(" AND FORMDESIGN_ID = ?")
                .append(" AND PERM.SUBJECT_ID = ?");

        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems);
        if (criteria.isPresent() && !criteria.get().isEmpty()) {
            sql.append(" AND ").append(criteria.get());
        }
        // The order userId, form id, userId matches the placeholders FLOW.USER_ID, FORMDESIGN_ID
        // and PERM.SUBJECT_ID as they appear in the SQL.
        String[] param = new String[]{userId, formDesign.getId(), userId};
        String finalSql = ChildFormSqlParser.parse(queryCriteriaItems, formDesign, sql.toString(), pageable.getSort());
        // The count wraps the rewritten SQL and counts the FORMID alias, so it uses the same
        // parameter array as the page query.
        String countSql = "SELECT COUNT(FORMID) FROM (" + finalSql + ") tempTable";
        log.info("查询总数sql:{}  参数:{}", countSql, param);
        int countNum = jdbcTemplate.queryForObject(countSql, Integer.class, param);
        log.info("查询总数:{}", countNum);

        // ORDER BY is appended before the paging wrapper, so the page is cut from the ordered set.
        String pageQuerySql = QueryHelpers.createPageSQL(databaseType, finalSql + getOrderBySql(pageable), pageable);

        log.info("分页sql:{}  参数:{}", pageQuerySql, param);
        // Each row's "data" object from overallvalue becomes the result. The mapper then adds each
        // listed flow field, read from the column with the upper-cased name. A column that cannot
        // be read is logged and skipped, and the rest are still copied.
        List<JSONObject> queryResult = jdbcTemplate.query(pageQuerySql, (resultSet, i) -> {
            String result = resultSet.getString("OVERALLVALUE");
            // Expects every overallvalue to contain a "data" object, because the puts below are
            // made on it.
            JSONObject resultObj = JSON.parseObject(result).getJSONObject("data");
            resultColumn.forEach(s -> {
                try {
                    // Locale.ROOT keeps the upper-casing free of locale rules, such as the Turkish
                    // dotless i, that would change column names.
                    resultObj.put(s, resultSet.getString(s.toUpperCase(Locale.ROOT)));
                } catch (SQLException e) {
                    log.error("未找到字段 {}", s);
                }
            });
            return resultObj;
        }, param);
        // Child arrays are trimmed after paging, so the total counts parent records only.
        filterChildFormData(queryResult, queryCriteriaItems, formDesign);
        return new PageImpl(queryResult, pageable, countNum);
    }

    /**
     * For each child form named in the criteria, this finds which child rows of the current page
     * match, then keeps only those entries in each parent's child array. Example: page ids A and B
     * with child field "items" give "select id from <table> items where items_ID in (?,?) AND
     * <criteria>". If that returns [c1], row A's items [c1, c2] becomes [c1].
     */
    public void filterChildFormData(List<JSONObject> queryResult, String queryCriteriaItems, FormDesign formDesign) {
        if (queryResult == null || queryResult.isEmpty()) {
            return;
        }

        // Collects the parent ids of this page only; they become the IN list bound below.
        List<String> formDataIds = queryResult.stream().map(jsonObject -> jsonObject.getString("id")).collect(Collectors.toList());

        List<String> childFormItemNames = ChildFormSqlParser.getChildFormItemName(queryCriteriaItems);
        List<FormItem> allFormItemList = FormDesignHelper.getFormItemList(formDesign);

        // Child names in the criteria with no matching field in the form design are dropped by the
        // Optional filter, and their arrays are left untouched.
        childFormItemNames.stream().map(childFormItemName ->
                allFormItemList.stream()
                        .filter(formItem -> childFormItemName.equals(formItem.getFieldName())).findAny())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(formItem -> {
                    StringBuilder sql = new StringBuilder();
                    // The child table is aliased by the field name, and its parent key column is
                    // the field name plus "_ID".
                    sql.append("select id from ")
                            .append(formItem.getTableName())
                            .append(" ")
                            .append(formItem.getFieldName())
                            .append(" where ")
                            .append(formItem.getFieldName())
                            .append("_ID in (")
                            .append(formDataIds.stream().map(formDataId -> "?").collect(Collectors.joining(",")))
                            .append(") ");


                    // This builds the condition for this child field only (the two-argument
                    // build), so it filters the child rows rather than the parent rows.
                    Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(queryCriteriaItems, formItem.getFieldName());
                    if (criteria.isPresent() && !criteria.get().isEmpty()) {
                        sql.append(" AND ").append(criteria.get());
                    }
                    List<String> childFormDataIds = jdbcTemplate.queryForList(sql.toString(), formDataIds.toArray(), String.class);

                    queryResult.stream().forEach(childFormData -> {
                        // If no child row of the whole page matched, or a row lacks the array, the
                        // field becomes null. If some matched, a row whose entries all fail keeps
                        // an empty list instead.
                        if (childFormDataIds != null && !childFormDataIds.isEmpty() && childFormData.getJSONArray(formItem.getFieldName()) != null) {
                            childFormData.put(formItem.getFieldName(), childFormData.getJSONArray(formItem.getFieldName()).stream().filter(Objects::nonNull)
                                    .map(o1 -> (JSONObject) o1)
                                    .filter(jsonObject -> childFormDataIds.contains(jsonObject.getString("id")))
                                    .collect(Collectors.toList()));
                        } else {
                            childFormData.put(formItem.getFieldName(), null);
                        }
                    });
                });


    }

    /**
     * The column prefix is the alias: with "FORMDATA" it becomes "FORMDATA.id ", and with null it
     * is a bare id. The varargs param must line up with every placeholder in sqlBuilder, because
     * the same array is bound to both the count and the page query.
     */
    private Page queryPage(String queryCriteriaItems, FormDesign formDesign, String formTableNameAlias, Pageable pageable, StringBuilder sqlBuilder, String queryType, Object... param) {
        String idColumn = formTableNameAlias == null ? "id" : formTableNameAlias + ".id ";
        String baseSql = "SELECT overallvalue," + idColumn + " " + sqlBuilder.toString();
        // ChildFormSqlParser rewrites the base SQL using the child-form criteria and the sort
        // before it is counted or paged.
        baseSql = ChildFormSqlParser.parse(queryCriteriaItems, formDesign, baseSql, pageable.getSort());

        log.info("基础查询sql:{}", baseSql);
        // count(id) works on the subquery because the selected id column keeps the name id.
        String countQuerySql = "select count(id) from (" + baseSql + ") temp";
        log.info("查询总数sql:{}", countQuerySql);
        int countNum = jdbcTemplate.queryForObject(countQuerySql, Integer.class, param);

        log.info("查询参数：" + JSON.toJSONString(param));
        String pageQuerySql = QueryHelpers.createPageSQL(databaseType, baseSql + getOrderBySql(pageable), pageable);

        List<JSONObject> queryResult = jdbcTemplate.query(pageQuerySql, (resultSet, i) -> {
            String result = resultSet.getString("overallvalue");
            if (QUERY_TYPE_DATA.equals(queryType)) {
                // The search-value listings get the "searchValues" object instead, from the branch
                // below.
                return JSON.parseObject(result).getJSONObject("data");
            }
            return JSON.parseObject(result).getJSONObject("searchValues");

        }, param);
        filterChildFormData(queryResult, queryCriteriaItems, formDesign);
        PageImpl page = new PageImpl(queryResult, pageable, countNum);
        return page;
    }

    /**
     * Picks one of four access paths. Users in viewerIds see every non-draft record with one
     * parameter. A dept-manager viewer and a leader see records permitted either to them or to
     * their dept subject. Everyone else sees only records permitted directly to them. Only the
     * viewer path filters on status.
     */
    public Page queryCriteria(String queryCriteriaItems, Pageable pageable, FormDesign formDesign, String userId, String deptId, Condition whereSql, String queryType) {
        String formTableNameAlias = "FORMDATA";
        StringBuilder stringBuilder = new StringBuilder();
        List<Object> paramList = new ArrayList<>();
        stringBuilder.append(" FROM " + formDesign.getTableName()).append(" " + formTableNameAlias);
        // Example for the viewer path: this yields " FROM T FORMDATA where formdesignid = ? and
        // status <> '草稿' " with parameters [formId].
        if (formDesign.getViewerIds() != null && formDesign.getViewerIds().contains(userId)) {
            stringBuilder.append(" where formdesignid = ? and status <> '草稿' ");
            paramList.add(formDesign.getId());

        } else {
            // The comma starts an implicit join with PERM, and each branch below ties it back
            // through FORMDATA.ID = PERM.DATA_ID.
            stringBuilder.append(",");
            User deptManagerUser = findDeptManagerUser(formDesign, userId);
            if (deptManagerUser != null) {
                // DISTINCT keeps a record that is permitted to both the user and the dept from
                // appearing twice in the join, which would also inflate the count.
                stringBuilder.append(" (SELECT DISTINCT DATA_ID FROM SINOFORM_DATA_PERM PERM WHERE FORMDESIGN_ID = ? AND (PERM.SUBJECT_ID = ? OR (PERM.SUBJECT_ID = ? AND PERM.SUBJECT_TYPE = ?))) PERM ")
                        .append(" WHERE " + formTableNameAlias + ".ID = PERM.DATA_ID");
                paramList.add(formDesign.getId());
                paramList.add(deptManagerUser.getId());
                // Uses the dept id that findDeptManagerUser attached from the viewer entry, not
                // the deptId argument.
                paramList.add(deptManagerUser.getDeptId());
                // The configured flag selects which subject type the dept permission row must
                // have: "superDept" when true, "dept" otherwise.
                if (appConfig.isQueryRecursionDept()) {
                    paramList.add("superDept");
                } else {
                    paramList.add("dept");
                }

            } else if (isLeader(userId)) {
                stringBuilder.append(" (SELECT DISTINCT DATA_ID FROM SINOFORM_DATA_PERM PERM WHERE FORMDESIGN_ID = ? AND (PERM.SUBJECT_ID = ? OR (PERM.SUBJECT_ID = ? AND PERM.SUBJECT_TYPE = ?))) PERM ")
                        .append(" WHERE " + formTableNameAlias + ".ID = PERM.DATA_ID");
                paramList.add(formDesign.getId());
                paramList.add(userId);
                paramList.add(deptId);
                // A leader always matches dept rows of type "superDept" for the deptId passed in,
                // whatever the recursion setting.
                paramList.add("superDept");
            } else {
                stringBuilder.append(" SINOFORM_DATA_PERM PERM ").append(" WHERE FORMDESIGN_ID = ? ").append(" AND ")
                        .append(formTableNameAlias).append(".ID = PERM.DATA_ID ");
                paramList.add(formDesign.getId());

                stringBuilder.append(" AND PERM.SUBJECT_ID = ?");
                paramList.add(userId);
            }
        }
        // A null or empty condition adds nothing.
        if (whereSql != null && StrUtil.isNotEmpty(whereSql.toString())) {
            stringBuilder.append(" AND ").append(whereSql);
        }
        return queryPage(queryCriteriaItems, formDesign, formTableNameAlias, pageable, stringBuilder, queryType, paramList.toArray());
    }

    /**
     * Flattens the users of every dept-manager entry, tagging each with that entry's dept id, and
     * returns the first whose id equals userId. If the user is listed under several depts, the
     * first dept in list order wins. A null list or no match returns null.
     */
    private User findDeptManagerUser(FormDesign formDesign, String userId) {
        List<DeptUserInfo> deptManagerViewers = formDesign.getDeptManagerViewers();
        User deptManagerUser = null;
        if (deptManagerViewers != null) {
            Optional<User> deptManagerUserOptional = deptManagerViewers.stream()
                    .flatMap(deptUserInfo -> deptUserInfo.getUsers()
                            .stream()
                            .map(user -> {
                                user.setDeptId(deptUserInfo.getDeptId());
                                return user;
                            }))
                    .filter(user -> userId.equals(user.getId()))
                    .findFirst();

            if (deptManagerUserOptional.isPresent()) {
                deptManagerUser = deptManagerUserOptional.get();
            }
        }
        return deptManagerUser;
    }

    @Override
    @Transactional
    public void saveOrUpdate(FormValue formValue, FormDesign formDesign) {
        // Runs the builder's statements in the order given inside one transaction, so a failing
        // statement rolls back the ones already run.
        SaveFormDataSqlBuilder builder = new SaveFormDataSqlBuilder(formDesign, formValue);

        List<SqlBuilderResult> sqlList = builder.build();
        for (SqlBuilderResult sql : sqlList) {
            jdbcTemplate.update(sql.getSql(), sql.getParams().toArray());
        }
    }


    @Override
    public FormValue findById(String recordid, String tableName) {
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select overallvalue from ").append(tableName).append(" where id = ?");
        // no row gives null, which the controllers answer as an unknown record
        FormValue formValue = DataAccessUtils.singleResult(jdbcTemplate.query(selectSql.toString(), new Object[]{recordid}, new RowMapper<FormValue>() {
            @Override
            public FormValue mapRow(ResultSet resultSet, int i) throws SQLException {
                String overallValue = resultSet.getString("overallvalue");
                FormValue formValue = JSON.parseObject(overallValue, FormValue.class);
                formValue.getData().put("id", formValue.getId());
                formValue.setData(formValue.getData());
                formValue.setSearchValues(BasicDBObject.parse(formValue.getSearchValues().toJson()));
                return formValue;
            }
        }));
        return formValue;
    }

    @Override
    public List<FormValue> findByIds(List<String> recordidList, String tableName) {
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select overallvalue from ").append(tableName).append(" where id in ");
        selectSql.append("(");
        selectSql.append(InterfaceSqlHelper.productPlaceHolder(recordidList.size()));
        selectSql.append(")");
        List<FormValue> formValueList = jdbcTemplate.query(selectSql.toString(), recordidList.toArray(), new RowMapper<FormValue>() {
            @Override
            public FormValue mapRow(ResultSet resultSet, int i) throws SQLException {
                String overallValue = resultSet.getString("overallvalue");
                FormValue formValue = JSON.parseObject(overallValue, FormValue.class);
                formValue.getData().put("id", formValue.getId());
                formValue.setData(BasicDBObject.parse(formValue.getData().toJson()));
                formValue.setSearchValues(BasicDBObject.parse(formValue.getSearchValues().toJson()));
                return formValue;
            }
        });
        return formValueList;
    }

    @Override
    public void delete(String mainId, FormDesign formDesign) {
        List<Document> childrenList = FormDesignHelper.queryChildField(formDesign);
        if (CollUtil.isNotEmpty(childrenList)) {
            deleteChildren(mainId, childrenList);
        }

        String mainTableName = formDesign.getTableName();
        StringBuilder deleteSql = new StringBuilder();
        log.info("删除数据----表名{}", mainTableName);
        deleteSql.append("delete from ").append(mainTableName).append(" where id = ?");
        log.info("执行sql：{}", deleteSql);
        jdbcTemplate.update(deleteSql.toString(), mainId);
    }

    /**
     * Entries without a tableName are skipped. Each other child table deletes the rows whose
     * fieldName_ID column equals mainId.
     */
    private void deleteChildren(String mainId, List<Document> childrenList) {

        for (Document document : childrenList) {
            StringBuilder deleteSql = new StringBuilder();

            String tableName = document.getString("tableName");
            if (StringUtils.isEmpty(tableName)) continue;

            deleteSql.append("delete from ").append(tableName).append(" where ").append(document.getString("fieldName")).append("_ID = ?");
            jdbcTemplate.update(deleteSql.toString(), mainId);
        }
    }

    /**
     * Groups by two fields, returned as k1 and k2, and aggregates the metric as v. Multiplying by
     * 1 makes the database treat the stored value as a number before aggregating.
     */
    @Override
    public List<FieldMetric> getMetricValueByTwoXFields(CombinedGroupAO combinedGroupAO,
                                                        FieldFormItem metricFormItem, FieldFormItem firstXField, FieldFormItem secordXField, String whereSql) {
        List<FieldMetric> resultList = Lists.newArrayList();

        StringBuffer sb = new StringBuffer();
        String aggregateType = metricFormItem.getAggregateType();

        // Both grouping fields and the metric go into productSqlFrom, so any child tables they
        // live in are joined.
        StringBuffer fromSql = productSqlFrom(Lists.newArrayList(firstXField, secordXField), Lists.newArrayList(metricFormItem), combinedGroupAO.getFilter());

        sb.append("select ").append(firstXField.getAlias()).append(".")
                .append(firstXField.getFieldName()).append(" as k1 ")
                .append(",").append(secordXField.getAlias()).append(".")
                .append(secordXField.getFieldName()).append(" as k2 ")
                .append(",").append(aggregateType).append("(").append(metricFormItem.getAlias())
                .append(".").append(metricFormItem.getFieldName()).append(" * 1)").append(" as v ")
                .append(" from ").append(fromSql);


        if (StrUtil.isNotEmpty(whereSql)) {
            sb.append(" where ").append(whereSql);
        }

        sb.append(" group by ").append(firstXField.getAlias()).append(".")
                .append(firstXField.getFieldName()).append(",")
                .append(secordXField.getAlias()).append(".")
                .append(secordXField.getFieldName());
        // orderStart marks the end of GROUP BY. The first ordering term adds " order by " and
        // later ones add a comma. Example: with only the second field and the metric ordered, this
        // gives " order by CONVERT(b.f2 USING gbk )<type>,<agg>(c.f3 * 1) <type>".
        int orderStart = sb.length();
        if (firstXField.isOrder()) {
            // CONVERT ... USING gbk sorts text by its GBK encoding instead of the column's own
            // collation.
            sb.append(sb.length() == orderStart ? " order by " : ",").append("CONVERT(").append(firstXField.getAlias()).append(".")
                    .append(firstXField.getFieldName())
                    .append(" USING gbk )").append(firstXField.getOrderType());
        }

        if (secordXField.isOrder()) {
            sb.append(sb.length() == orderStart ? " order by " : ",").append("CONVERT(").append(secordXField.getAlias()).append(".")
                    .append(secordXField.getFieldName())
                    .append(" USING gbk )").append(secordXField.getOrderType());
        }

        if (metricFormItem.isOrder()) {
            sb.append(sb.length() == orderStart ? " order by " : ",").append(aggregateType).append("(").append(metricFormItem.getAlias()).append(".")
                    .append(metricFormItem.getFieldName()).append(" * 1) ").append(metricFormItem.getOrderType());

        }

        log.info("执行SQL:{}", sb);

        jdbcTemplate.query(sb.toString(), (RowCallbackHandler) resultSet -> {
            // Rows with an empty first key are dropped, and a null aggregate becomes 0.
            if (StrUtil.isNotEmpty(resultSet.getString("k1"))) {
                FieldMetric fieldMetric = new FieldMetric();
                fieldMetric.setFirstField(resultSet.getString("k1"));
                fieldMetric.setSecondField(resultSet.getString("k2"));
                fieldMetric.setValue(resultSet.getBigDecimal("v") == null ? new BigDecimal(0) : resultSet.getBigDecimal("v"));
                resultList.add(fieldMetric);
            }

        });
        return resultList;
    }

    @Override
    public List<String> queryGroupValue(CombinedGroupAO combinedGroupAO, FieldFormItem xFieldFormItem, String whereSql) {
        StringBuffer sb = new StringBuffer();
        StringBuffer fromSql = productSqlFrom(xFieldFormItem, null, combinedGroupAO.getFilter());
        sb.append("select ").append(xFieldFormItem.getAlias()).append(".")
                .append(xFieldFormItem.getFieldName()).append(" as k ")
                .append(" from ").append(fromSql);

        if (StrUtil.isNotEmpty(whereSql)) {
            sb.append(" where ").append(whereSql);
        }
        sb.append(" group by ").append(xFieldFormItem.getAlias()).append(".")
                .append(xFieldFormItem.getFieldName());
        if (xFieldFormItem.isOrder()) {
            sb.append(" order by CONVERT(").append(xFieldFormItem.getAlias()).append(".")
                    .append(xFieldFormItem.getFieldName())
                    .append(" USING gbk )").append(xFieldFormItem.getOrderType());
        }
        log.info("执行SQL:{}", sb);

        List<String> fieldValue = jdbcTemplate.query(sb.toString(), (resultSet, i) -> resultSet.getString("k"));
        if (CollUtil.isNotEmpty(fieldValue)) {
            return fieldValue.stream().filter(a -> StrUtil.isNotEmpty(a)).collect(Collectors.toList());
        }
        return fieldValue;

    }


    @Override
    public Condition buildAuthSelf(String userId) {
        // "m" is the alias productSqlFrom expects for the main table when it joins child tables.
        return BinaryCondition.equalTo(new CustomSql("m.userId"), userId);
    }

    @Override
    public Condition buildAuth(FormDesign formDesign, String userId, String tablePrefix) {
        LoginUserVO user = loginUserService.getLoginUser(userId);
        return NewSqlQueryBuilder.buildAuth(userId, user.getAllDeptIds(), appConfig.getDeptLeaderRoles(), user.getRoleIds(), formDesign.getViewerIds(), tablePrefix);
    }

    @Override
    public Condition buildFilter(List<FilterItem> filterItemList) {
        Optional<ComboCondition> criteria = NewSqlQueryBuilder.build(JSON.toJSONString(filterItemList));
        return criteria.orElse(null);
    }

    @Override
    public List<String> getOverallvalue(String tableName, String group, String optionFilter) {
        if (StrUtil.isEmpty(optionFilter)) {
            optionFilter = "";
        } else {
            //先得到group by下标
            int havingIndex = optionFilter.indexOf("group by");
            if (havingIndex > 0) {
                optionFilter = optionFilter.substring(0, havingIndex);
            }

            //得到order by 下标
            int orderByIndex = optionFilter.indexOf("order by");
            if (orderByIndex > 0) {
                optionFilter = optionFilter.substring(0, orderByIndex);
            }
            optionFilter = " where " + optionFilter;
        }
        // group is appended as the ORDER BY expression.
        String sql = "select overallvalue from " + tableName + " " + optionFilter + " ORDER BY " + group;
        List<String> fieldValue = jdbcTemplate.query(sql, (resultSet, i) -> resultSet.getString("overallvalue"));
        return fieldValue;
    }

    @Override
    public List<FieldMetrics> queryDashboard(CombinedGroupAO combinedGroupAO, FieldFormItem xFieldFormItem, List<FieldFormItem> metrics, String whereSql) {
        StringBuffer sb = new StringBuffer();
        List<FieldMetrics> resultList = Lists.newArrayList();

        //没有X轴字段 不用拼接分组，用于一些没有分组只计算总和类似的总数
        if (xFieldFormItem == null) {
            FieldFormItem metricFormItem = metrics.get(0);
            String aggregateType = metrics.get(0).getAggregateType();
            // With a null x field, productSqlFrom is given only the metric and the filters to
            // build the FROM clause.
            StringBuffer sqlFrom = productSqlFrom(xFieldFormItem, metricFormItem, combinedGroupAO.getFilter());
            sb.append("select ").append(aggregateType).append("( ").append(metricFormItem.getAlias())
                    .append(".").append(metricFormItem.getFieldName()).append(" * 1)").append(" as v ")
                    .append(" from ").append(sqlFrom);

            if (StrUtil.isNotEmpty(whereSql)) {
                sb.append(" where ").append(whereSql);
            }
            log.info("执行SQL:{}", sb);
            jdbcTemplate.query(sb.toString(), (RowCallbackHandler) resultSet -> {
                FieldMetrics fieldMetrics = new FieldMetrics();
                // 不分组时聚合结果为null按0处理
                fieldMetrics.setField("total");
                fieldMetrics.getValues().add(resultSet.getBigDecimal("v") == null ? new BigDecimal(0) : resultSet.getBigDecimal("v"));
                resultList.add(fieldMetrics);

            });
        } else {//有X轴字段需要分组在有指标字段
            // All metrics and the x field go into productSqlFrom, so every table they use is
            // joined once by alias.
            StringBuffer sqlFroms = productSqlFrom(Lists.newArrayList(xFieldFormItem), metrics, combinedGroupAO.getFilter());
            String metricSql = productSqlSelect(xFieldFormItem, metrics);
            sb.append("select ").append(xFieldFormItem.getAlias()).append(".")
                    .append(xFieldFormItem.getFieldName()).append(" as k ")
                    .append(",").append(metricSql)
                    .append(" from ").append(sqlFroms);
            if (StrUtil.isNotEmpty(whereSql)) {
                sb.append(" where ").append(whereSql);
            }
            sb.append(" group by ").append(xFieldFormItem.getAlias()).append(".")
                    .append(xFieldFormItem.getFieldName());
            // Ordering terms follow the same rule as in getMetricValueByTwoXFields: the first one
            // adds " order by " and the rest add commas.
            int orderStart = sb.length();
            if (xFieldFormItem.isOrder()) {
                sb.append(" order by CONVERT(").append(xFieldFormItem.getAlias()).append(".")
                        .append(xFieldFormItem.getFieldName())
                        .append(" USING gbk )").append(xFieldFormItem.getOrderType());
            }
            metrics.forEach(metricFormItem -> {
                if (metricFormItem.isOrder()) {
                    sb.append(sb.length() == orderStart ? " order by " : ",").append(metricFormItem.getAggregateType()).append("(").append(metricFormItem.getAlias()).append(".")
                            .append(metricFormItem.getFieldName()).append(" * 1) ").append(metricFormItem.getOrderType());
                }

            });
            //非部门层级、非日期类型时添加limit
            if (combinedGroupAO.getSize() != null && !xFieldFormItem.isDeptLevel() && !xFieldFormItem.isDateType()) {
                // This uses the MySQL "limit offset,count" form.
                sb.append(" limit 0,").append(combinedGroupAO.getSize());
            }
            log.info("执行SQL:{}", sb);
            // Column 1 is the group key and columns 2 onward are the metrics in list order.
            // Example: metrics [sum a, avg b] and the row ("East", 12.34567, null) give field
            // "East" with values [12.346, null].
            int resultNum = metrics.size() + 1;
            jdbcTemplate.query(sb.toString(), (RowCallbackHandler) resultSet -> {
                FieldMetrics fieldMetrics = new FieldMetrics();
                for (int i = 1; i <= resultNum; i++) {
                    if (i == 1) {
                        // An empty key skips the whole row; the return leaves only this row's
                        // callback.
                        if (StringUtils.isEmpty(resultSet.getString(i))) return;

                        fieldMetrics.setField(resultSet.getString(i));
                    } else {
                        BigDecimal bigDecimal = resultSet.getBigDecimal(i);
                        if (bigDecimal != null) {
                            // Values are rounded to three decimals, half up. A null stays null
                            // here, unlike the total mode, which turns it into 0.
                            bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
                        }
                        //可能有多个指标，依次放入values
                        fieldMetrics.getValues().add(bigDecimal);
                    }
                }
                resultList.add(fieldMetrics);
            });
        }

        return resultList;
    }

    /**
     * Emits one "<agg>( alias.field * 1)" term per metric and drops the trailing comma. An empty
     * metric list makes substring(0, -1) throw.
     */
    protected String productSqlSelect(FieldFormItem xFieldFormItem, List<FieldFormItem> metrics) {
        StringBuffer sb = new StringBuffer();

        for (FieldFormItem metricFormItem : metrics) {
            sb.append(metricFormItem.getAggregateType()).append("( ").append(metricFormItem.getAlias())
                    .append(".").append(metricFormItem.getFieldName()).append(" * 1),");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Wraps single items in lists; a null item stays null and contributes no tables.
     */
    protected StringBuffer productSqlFrom(FieldFormItem xFieldFormItem, FieldFormItem metricFormItem, List<FilterItem> filter) {
        return productSqlFrom(xFieldFormItem != null ? Lists.newArrayList(xFieldFormItem) : null, metricFormItem != null ? Lists.newArrayList(metricFormItem) : null, filter);
    }

    /**
     * Sorts the x fields, metrics and filters into main-table and child-table items, each
     * deduplicated by alias. The first main item becomes the base table. Each child is joined on
     * "m.id = child.child_id" when the base is a main table. With no main item, the first child
     * becomes the base and later children join on its own _id column. Example: main table T
     * aliased m plus child TI aliased items gives "T m join TI items on m.id = items.items_id".
     */
    protected StringBuffer productSqlFrom(List<FieldFormItem> xFieldFormItemList, List<FieldFormItem> metricFormItemList, List<FilterItem> filter) {
        StringBuffer fromSqlBuffer = new StringBuffer();

        List<BaseFormItem> mainTableFormItemList = Lists.newArrayList();
        Set<String> mainAlias = Sets.newHashSet();
        Set<String> childAlias = Sets.newHashSet();
        List<BaseFormItem> childTableFormItemList = Lists.newArrayList();

        if (CollUtil.isNotEmpty(xFieldFormItemList)) {
            filterTable(xFieldFormItemList, mainAlias, mainTableFormItemList, childAlias, childTableFormItemList);
        }

        if (CollUtil.isNotEmpty(metricFormItemList)) {
            filterTable(metricFormItemList, mainAlias, mainTableFormItemList, childAlias, childTableFormItemList);
        }

        if (CollUtil.isNotEmpty(filter)) {
            filterTable(filter, mainAlias, mainTableFormItemList, childAlias, childTableFormItemList);
        }

        BaseFormItem tempBaseFormItem = null;
        if (CollUtil.isNotEmpty(mainTableFormItemList)) {
            // Only the first main-table item is used; other main aliases are collected but never
            // added to the FROM clause.
            BaseFormItem mainTableFormItem = mainTableFormItemList.get(0);
            tempBaseFormItem = mainTableFormItem;
            fromSqlBuffer.append(mainTableFormItem.getTableName()).append(" ").append(mainTableFormItem.getAlias());
        }

        if (CollUtil.isNotEmpty(childTableFormItemList)) {
            for (int i = 0; i < childTableFormItemList.size(); i++) {
                BaseFormItem currFormItem = childTableFormItemList.get(i);
                if (tempBaseFormItem != null) {
                    if (tempBaseFormItem.isMain()) {
                        // The join names the main alias as the literal "m", so main items must use
                        // that alias.
                        fromSqlBuffer.append(" join ").append(currFormItem.getTableName()).append(" ").append(currFormItem.getAlias()).append(" on ").append("m.id = ").append(currFormItem.getAlias()).append(".").append(currFormItem.getAlias()).append("_id");
                    } else {
                        fromSqlBuffer.append(" join ").append(currFormItem.getTableName()).append(" ").append(currFormItem.getAlias()).append(" on ").append(tempBaseFormItem.getAlias()).append(".").append(tempBaseFormItem.getAlias()).append("_id = ").append(currFormItem.getAlias()).append(".").append(currFormItem.getAlias()).append("_id");
                    }
                } else {
                    fromSqlBuffer.append(currFormItem.getTableName()).append(" ").append(currFormItem.getAlias());
                    tempBaseFormItem = currFormItem;
                }
            }
        }
        return fromSqlBuffer;
    }

    /**
     * The alias sets are shared across calls, so the first item seen for an alias wins, whether it
     * came from the x fields, the metrics or the filters.
     */
    private void filterTable(List<? extends BaseFormItem> baseFormItemList, Set<String> mainAlias, List<BaseFormItem> mainTableFormItemList, Set<String> childAlias, List<BaseFormItem> childTableFormItemList) {
        baseFormItemList.forEach(a -> {
            if (a.isMain()) {
                if (!mainAlias.contains(a.getAlias())) {
                    mainTableFormItemList.add(a);
                    mainAlias.add(a.getAlias());
                }
            } else {
                if (!childAlias.contains(a.getAlias())) {
                    childTableFormItemList.add(a);
                    childAlias.add(a.getAlias());
                }
            }
        });
    }

    @Override
    public MetricsBean queryResidueDashboard(CombinedGroupAO combinedGroupAO, FieldFormItem xFieldFormItem, FieldFormItem metricFormItem, String whereSql) {
        MetricsBean metricsBean = new MetricsBean();

        StringBuffer sb = new StringBuffer();
        String aggregateType = metricFormItem.getAggregateType();
        StringBuffer sqlFrom = productSqlFrom(xFieldFormItem, metricFormItem, combinedGroupAO.getFilter());

        sb.append("select ").append(xFieldFormItem.getAlias()).append(".")
                .append(xFieldFormItem.getFieldName()).append(" as k ")
                .append(",").append(aggregateType).append("( ").append(metricFormItem.getAlias())
                .append(".").append(metricFormItem.getFieldName()).append(" * 1)").append(" as v ").append(" from ").append(sqlFrom);


        if (StrUtil.isNotEmpty(whereSql)) {
            sb.append(" where ").append(whereSql);
        }

        sb.append(" group by ").append(xFieldFormItem.getAlias()).append(".")
                .append(xFieldFormItem.getFieldName());

        int orderStart = sb.length();
        if (xFieldFormItem.isOrder()) {
            sb.append(" order by CONVERT(").append(xFieldFormItem.getAlias()).append(".")
                    .append(xFieldFormItem.getFieldName())
                    .append(" USING gbk )").append(xFieldFormItem.getOrderType());
        }
        if (metricFormItem.isOrder()) {
            sb.append(sb.length() == orderStart ? " order by " : ",").append(aggregateType).append("(").append(metricFormItem.getAlias()).append(".")
                    .append(metricFormItem.getFieldName()).append(" * 1 ) ").append(metricFormItem.getOrderType());
        }
        String sql = QueryHelpers.createGreatPageSQL(databaseType, sb.toString(), combinedGroupAO.getSize());
        StringBuffer sbFinal = new StringBuffer();
        // 其余各组的个数要相加，其它计算方式沿用本身
        sbFinal.append("SELECT ").append("count".equals(aggregateType) ? "sum" : aggregateType).append("(v) AS s").append(" FROM (").append(sql).append(") t1");
        log.info("执行SQL:{}", sbFinal);
        jdbcTemplate.query(sbFinal.toString(), (RowCallbackHandler) resultSet -> {
            // The key and value are set only when s is non-empty; otherwise the bean is returned
            // as constructed.
            if (StrUtil.isNotEmpty(resultSet.getString("s"))) {
                metricsBean.setKey("其他");
                metricsBean.setValue(resultSet.getDouble("s"));
            }
        });

        return metricsBean;
    }

    @Override
    public void saveSinoformDataPerm(List<SinoformDataPerm> sinoformDataPerm) {
        // getAllField must return its values in the column order data_id, subject_type,
        // formdesign_id, subject_id to match the insert.
        List<Object[]> param = sinoformDataPerm.stream().map(SinoformDataPerm::getAllField).collect(Collectors.toList());
        jdbcTemplate.batchUpdate("insert into sinoform_data_perm(data_id, subject_type, formdesign_id, subject_id)" +
                " values(?,?,?,?)", param);
    }

    @Override
    public List<SinoformDataPerm> findSinoformDataPermByFormDesignId(String formDesignId, String dataId, List<String> subjectId) {
        // BeanPropertyRowMapper maps underscore column names such as formdesign_id to camelCase
        // properties.
        RowMapper<SinoformDataPerm> mapper = new BeanPropertyRowMapper<>(SinoformDataPerm.class);
        String inSql = NewSqlQueryBuilder.getInSql(subjectId);
        // The IN list from getInSql is inserted as text, so only the form id and data id are bound
        // parameters.
        return jdbcTemplate.query("select * from sinoform_data_perm where formdesign_id = ? and data_id = ? and SUBJECT_ID IN " + inSql, mapper, formDesignId, dataId);
    }

    /**
     * Collects the form's dept-manager permission entries whose id is userId and appends " and
     * deptid in ('d1','d2')". With no entries nothing is appended, and the user sees all of the
     * form's records.
     */
    private void appendInDeptCondition(FormDesign formDesign, StringBuilder stringBuilder, String userId) {
        List<FormPermissionItem> permList = formDesign.getPermission().getDeptManagerViewerList()
                .stream()
                .filter(item -> userId.equals(item.getId())).collect(Collectors.toList());

        if (permList != null && permList.size() > 0) {
            stringBuilder.append(" and deptid in (");
            for (int i = 0; i < permList.size(); i++) {
                if (i == permList.size() - 1) {
                    // Dept ids are inlined as quoted literals rather than placeholders, so the
                    // parameter list of queryAllWithoutWorkflow stays at the single form id.
                    stringBuilder.append("'").append(permList.get(i).getDeptId()).append("'");
                } else {
                    stringBuilder.append("'").append(permList.get(i).getDeptId()).append("',");
                }
            }
            stringBuilder.append(")");
        }
    }


    /**
     * Returns false without loading the user when no leader roles are configured; otherwise it
     * checks whether the user holds any of them.
     */
    public boolean isLeader(String userId) {
        List<String> deptLeaderRoles = appConfig.getDeptLeaderRoles();
        if (deptLeaderRoles == null || deptLeaderRoles.isEmpty()) {
            return false;
        }
        LoginUserVO user = loginUserService.getLoginUser(userId);

        return user.containsRoles(deptLeaderRoles);
    }

    @Override
    public void save(Object o) {
        // The generated insert and the value array come from the same object, so their column
        // order must agree.
        jdbcTemplate.update(ObjectToSqlHelpers.objToInsertSql(o), ObjectToSqlHelpers.getAllFieldValue(o));
    }

    @Override
    public void update(String sql, Object... params) {
        jdbcTemplate.update(sql, params);
    }

    @Override
    public <T> List<T> queryForList(String sql, Class<T> returnType, Object... params) {
        // Rows are mapped to returnType by matching column names to bean properties.
        return jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(returnType), params);
    }

    /**
     * ORDER BY without a dialect's collation; the MySQL processor overrides it.
     */
    @Override
    public String getOrderBySql(Pageable pageable) {
        // An unsorted request falls back to newest records first through CREATE_TIME.
        if (pageable.getSort().isUnsorted()) {
            return " ORDER BY CREATE_TIME DESC";
        }
        // Characters other than word characters and dots are stripped from each property. Example:
        // sorting by name ascending and by FORMDATA.age descending gives " ORDER BY name
        // ASC,FORMDATA.age DESC".
        return " ORDER BY " + pageable.getSort().stream()
                .map(order -> order.getProperty().replaceAll("[^\\w.]", "") + (order.getDirection().isDescending() ? " DESC" : " ASC"))
                .collect(Collectors.joining(","));
    }
}
