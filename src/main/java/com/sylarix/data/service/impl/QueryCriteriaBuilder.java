/*
 * Turns list-page filter JSON and user permissions into Spring Data MongoDB Criteria over a
 * record's searchValues sub-document. build(String, List) parses the items, drops those with no
 * operator, and maps form item ids to field names. It then builds one Criteria per item and
 * combines them with $and. buildAuthCriteria produces a separate visibility filter, and join lets
 * callers combine the two when either may be absent.
 */
package com.sylarix.data.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.QueryCriteriaItem;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.StringUtils;

class QueryCriteriaBuilder {

    /**
     * Every filter targets the searchValues sub-document; for example, key "title" becomes
     * "searchValues.title".
     */
    private static Function<String, String> toDataKey = key -> "searchValues." + key;


    /**
     * 解析json, 构建Criteria
     */
    static Optional<Criteria> build(String queryStr, List<FormItem> formItems) {
        if(StringUtils.isEmpty(queryStr)){
            return Optional.empty();
        }
        try {
            List<QueryCriteriaItem> items =
                    new Gson().fromJson(queryStr, TypeToken.getParameterized(List.class, new Type[]{QueryCriteriaItem.class}).getType());
            // 未选择条件的项不参与查询
            items.removeIf(item -> StringUtils.isEmpty(item.getOperator()));
            if(formItems != null){
                Function<String, Optional<FormItem>> findFormItemById = id ->
                        formItems.stream().filter(item -> id.equals(item.getId())).findFirst();
                items.forEach(item -> {
                    Optional<FormItem> formItemOptional = findFormItemById.apply(item.getId());
                    if(formItemOptional.isPresent()){
                        item.setId(formItemOptional.get().getFieldName());
                        item.setType(formItemOptional.get().getType());
                    }
                });
            }
            return build(items);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * A user listed in viewers sees every record whose status is not the draft value, plus their
     * own records. Anyone else sees their own records and records that list them in userIds. If
     * they hold at least one leader role and deptIds is non-empty, they also see records whose
     * deptIds overlap the given departments. The result is never empty.
     */
    public static Optional<Criteria> buildAuthCriteria(String userId, Collection<String> deptIds,
                                                       Collection<String> leaderRoles, Collection<String> currentUserRoles,
                                                       Collection<String> viewers) {
        // 本人
        Criteria role2 = Criteria.where("searchValues.userId").is(userId);
        if(viewers != null && viewers.contains(userId)) {
            return Optional.of(new Criteria().orOperator(Criteria.where("searchValues.status").ne("草稿"), role2));
        }
        // 同事
        Criteria role3 = Criteria.where("searchValues.userIds").in(userId);
        // 领导 role 的人能查看本部门人的数据
        boolean enableRole4 = currentUserRoles != null &&
                leaderRoles != null &&
                deptIds != null && !deptIds.isEmpty() &&
                leaderRoles.stream().anyMatch(currentUserRoles::contains);
        Criteria role4 = enableRole4 ? Criteria.where("searchValues.deptIds").in(deptIds) : null;
        return Optional.of(role4 != null ?
                new Criteria().orOperator(role2, role3, role4) :
                new Criteria().orOperator(role2, role3));
    }

    /**
     * Null-tolerant AND: either side may be null, and two nulls give null.
     */
    static Criteria join(Criteria criteria1, Criteria criteria2) {
        if(criteria1 == null){
            return criteria2;
        }else if(criteria2 == null){
            return criteria1;
        }else{
            return criteria1.andOperator(criteria2);
        }
    }

    /**
     * Value-based operators return empty when the value is blank, so that item is ignored; isNull
     * and notNull ignore the value. An unknown operator also yields empty. Comparisons are on the
     * stored strings, so gte/lte/lt/gt order values lexicographically.
     */
    private static Optional<Criteria> buildStringCriteria(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);
        String dataKey = toDataKey.apply(key);
        switch (operator){
            // 等于
            case "equal":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).is(value));
            // 不等于
            case "notEqual":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).ne(value));
            // 包含
            case "contain":
                // Pattern.quote makes the value match as a literal substring, so "a.b" does not
                // match "axb".
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).regex(Pattern.quote(value)));
            // 不包含
            case "notContain":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).not().regex(Pattern.quote(value)));
            // 为空
            case "isNull":
                // In MongoDB, matching null in $in also matches documents where the field is
                // missing, so this covers absent, null and empty values.
                return Optional.of( Criteria.where(dataKey).in("", null));
            // 不为空
            case "notNull":
                return Optional.of( Criteria.where(dataKey).exists(true).nin(null, ""));
            // 大于等于
            case "gte":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).gte(value));
            // 小于等于
            case "lte":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).lte(value));
            case "lt":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).lt(value));
            case "gt":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).gt(value));
        }
        return Optional.empty();
    }

    /**
     * createTime is stored as a "date time" string. An unquoted regex on the date makes equal mean
     * "any time on that day". lte and gt append " 23:59:59" so a day is included up to its end:
     * lte D keeps all of day D, and gt D starts after day D. The other operators fall back to
     * string handling.
     */
    private static Optional<Criteria> buildCreateTimeCriteria(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);
        String dataKey = toDataKey.apply(key);
        switch (operator){
            // 等于
            case "equal":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).regex(value));
            // 不等于
            case "notEqual":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).not().regex(value));
            case "lte":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).lte(value + " 23:59:59"));
            case "gt":
                return isValueEmpty ? Optional.empty() : Optional.of( Criteria.where(dataKey).gt(value + " 23:59:59"));
            default:
                return buildStringCriteria(key, operator, value);
        }
    }

    /**
     * Example: three items where one has an "equal" operator and an empty value give two criteria,
     * combined with $and. A single criterion is returned as is, and none gives empty.
     */
    private static Optional<Criteria> build(Collection<QueryCriteriaItem> queryCriteriaItems) {
        if(queryCriteriaItems == null || queryCriteriaItems.isEmpty()){
            return Optional.empty();
        }
        List<Criteria> criteriaList = queryCriteriaItems.stream()
                .map(item -> {
                    if("createTime".equals(item.getId())) {
                        return buildCreateTimeCriteria(item.getId(), item.getOperator(), item.getValue());
                    }else{
                        return buildStringCriteria(item.getId(), item.getOperator(), item.getValue());
                    }
                }).map(item -> item.orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        if(criteriaList.size() == 0){
            return Optional.empty();
        }else if(criteriaList.size() == 1){
            return Optional.of(criteriaList.get(0));
        }else{
            return Optional.of(new Criteria().andOperator(criteriaList.toArray(new Criteria[0])));
        }
    }

}
