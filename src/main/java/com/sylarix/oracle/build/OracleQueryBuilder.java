/*
 * Turns search input into lists of QueryCriteriaItem conditions for Oracle queries. The public
 * build parses a JSON array of criteria with Gson and swaps each item's id and type for the field
 * name and type of the form item with the same id; the private build then maps each operator to an
 * SQL operator and value, dropping items that lack a needed value. notContain and notEqual also
 * get a companion is-null condition joined with or. buildAuth separately produces access
 * conditions from the user id, departments, roles and viewer list.
 */
package com.sylarix.oracle.build;

import cn.hutool.core.collection.CollUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.QueryCriteriaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class OracleQueryBuilder {


    /**
     * Returns empty for an empty query string, for any exception while parsing or mapping, and
     * when no usable criteria remain; items with no matching form item keep their own id and type.
     */
    public static Optional<List<QueryCriteriaItem>> build(final String queryStr, final List<FormItem> formItems) {

        if (StringUtils.isEmpty(queryStr)) {
            return Optional.empty();
        }

        try {
            final List<QueryCriteriaItem> items = new Gson().fromJson(queryStr,
                    TypeToken.getParameterized(
                            List.class, QueryCriteriaItem.class
                    ).getType()
            );

            if (formItems != null) {
                // Linear search per criterion; when form item ids repeat, the first match wins.
                final Function<String, Optional<FormItem>> findFormItemById =
                        (id) -> formItems.stream().filter((item) -> id.equals(item.getId())).findFirst();

                items.forEach((item) -> {
                    final Optional<FormItem> formItemOptional = findFormItemById.apply(item.getId());
                    if (formItemOptional.isPresent()) {
                        // Replacing the id with the field name matters below, where a field name
                        // of createtime selects the date handling.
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
     * Always returns a present Optional. A listed viewer gets status != 草稿 plus their own userid;
     * anyone else gets their own userid, a userids substring match, and, for leaders, one deptids
     * substring match per department, every condition carrying the or connector.
     */
    public static Optional<List<QueryCriteriaItem>> buildAuth(final String userId,
                                                              final Collection<String> deptIds,
                                                              final Collection<String> leaderRoles,
                                                              final Collection<String> currentUserRoles,
                                                              final Collection<String> viewers) {
        List<QueryCriteriaItem> queryCriteriaItemList = new ArrayList<>();

        final QueryCriteriaItem role2 =
                new QueryCriteriaItem("userid", "=", userId, " or ");
        //判断查看者
        if(viewers != null && viewers.contains(userId)){
            final QueryCriteriaItem role1 =
                    new QueryCriteriaItem("status", "!=", "草稿", " or ");
            queryCriteriaItemList.add(role1);
            queryCriteriaItemList.add(role2);
            return Optional.of(queryCriteriaItemList);
        }

        final QueryCriteriaItem
                role3 =
                new QueryCriteriaItem("userids", "like", "%" + userId + "%", " or ");

        // All three role and department collections must be non-null and deptIds non-empty;
        // anyMatch is true when at least one of the user's roles is also a leader role.
        final boolean enableRole4 =
                currentUserRoles != null
                && leaderRoles != null
                && deptIds != null
                && !deptIds.isEmpty()
                && currentUserRoles.stream().anyMatch(leaderRoles::contains);

        final List<QueryCriteriaItem>
                role4 = enableRole4 ? deptIds.stream()
                .map((deptId) -> new QueryCriteriaItem("deptids", "like", "%" + deptId + "%", " or "))
                .collect(Collectors.toList()) : null;


        // Fixed order: own userid, then userids, then the department conditions if any.
        queryCriteriaItemList.add(role2);
        queryCriteriaItemList.add(role3);
        if (role4 != null) queryCriteriaItemList.addAll(role4);

        return Optional.of(queryCriteriaItemList);
    }

    /**
     * Builds two lists from the same items: main conditions from the createtime or string mapping,
     * and the extra is-null conditions. The null list is appended only when the main list is
     * non-empty, so an empty main list always yields an empty Optional.
     */
    @SuppressWarnings("all")
    private static Optional<List<QueryCriteriaItem>> build(
            final Collection<QueryCriteriaItem> queryCriteriaItems) {

        if (queryCriteriaItems == null || queryCriteriaItems.isEmpty()) return Optional.empty();

        final List<QueryCriteriaItem> criteriaList = queryCriteriaItems.stream()
                .map((item) -> {
                    // createtime is the only id that gets date handling; every other id uses the
                    // string mapping.
                    if ("createtime".equals(item.getId())) {
                        return buildCreateTimeCriteria(
                                item.getId(),
                                item.getOperator(),
                                item.getValue()
                        );
                    } else {
                        return buildStringCriteria(
                                item.getId(),
                                item.getOperator(),
                                item.getValue()
                        );
                    }
                })
                .map((item) -> item.orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Example: notEqual on name with value x yields name != x in the main list and name is
        // null with or here, so the pair reads as not x or missing.
        final List<QueryCriteriaItem> criteriaNullList = queryCriteriaItems.stream()
                .map((item) -> {
                    return buildNullCriteria(
                            item.getId(),
                            item.getOperator(),
                            item.getValue()
                    );
                })
                .map((item) -> item.orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if(CollUtil.isNotEmpty(criteriaList) && CollUtil.isNotEmpty(criteriaNullList)) {
            criteriaList.addAll(criteriaNullList);
        }
        if(criteriaList.size() == 0) {
            return Optional.empty();
        }else {
            return Optional.of(criteriaList);
        }
    }


    /**
     * @description 对不包含、不等于条件额外以 or 追加 is null 条件
     */
    private static Optional<QueryCriteriaItem> buildNullCriteria(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);
        // Every caller is reached through the public build, so a null operator's
        // NullPointerException there ends in an empty result.
        switch (operator) {
            case "notContain":
                // No companion when the value is empty, since buildStringCriteria drops that item
                // too.
                return isValueEmpty ? Optional.empty() : Optional.of(
                        new QueryCriteriaItem(key, "is null", "", false, "or")
                );
            case "notEqual":
                return isValueEmpty ? Optional.empty() : Optional.of(
                        new QueryCriteriaItem(key, "is null", "", false, "or")
                );
            default:
                return Optional.empty();
        }
    }

    private static Optional<QueryCriteriaItem> buildCreateTimeCriteria(
            final String key,
            final String operator,
            final String value
    ) {

        final boolean isValueEmpty = StringUtils.isEmpty(value);

        switch (operator) {
            //等于  不等于  小于等于  大于（此处需要拼接23:59:59）
            case "equal":
                return isValueEmpty ? Optional.empty() :
                        Optional.of(new QueryCriteriaItem(key, "=", value));
            case "notEqual":
                return isValueEmpty ? Optional.empty() :
                        Optional.of(new QueryCriteriaItem(key, "!=", value));
            case "lte":
                // lte and gt append 23:59:59 so a date-only value D covers the whole day: D
                // 23:59:59 makes <= include all of D and > start after it.
                return isValueEmpty ? Optional.empty() :
                        Optional.of(new QueryCriteriaItem(key, "<=", value + " 23:59:59"));
            case "gt":
                return isValueEmpty ? Optional.empty() :
                        Optional.of(new QueryCriteriaItem(key, ">", value + " 23:59:59"));
            default:
                // gte, lt and the remaining operators fall back to the string mapping, so they get
                // no time suffix.
                return buildStringCriteria(key, operator, value);
        }
    }

    private static Optional<QueryCriteriaItem> buildStringCriteria(
            final String key,
            final String operator,
            final String value
    ) {

        final boolean isValueEmpty = StringUtils.isEmpty(value);

        switch (operator) {
            //like  not like   =   !=    is null    is not null  >=  <=  <  >
            case "contain":
                // contain and notContain wrap the value in %: value ab becomes %ab%.
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "like", "%" + value + "%"));
            case "notContain":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "not like", "%" + value + "%"));
            case "equal":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "=", value));
            case "notEqual":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "!=", value));
            case "isNull":
                // isNull and notNull are kept even when the value is empty, because they compare
                // against no value; their value is set to empty.
                return Optional.of(new QueryCriteriaItem(key, "is null", "", false));
            case "notNull":
                return Optional.of(new QueryCriteriaItem(key, "is not null", "", false));
            case "gte":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, ">=", value));
            case "lte":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "<=", value));
            case "lt":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, "<", value));
            case "gt":
                return isValueEmpty ? Optional.empty()
                        : Optional.of(new QueryCriteriaItem(key, ">", value));

            default:
                // Any unrecognised operator yields no condition, so that item is dropped.
                return Optional.empty();
        }
    }
}
