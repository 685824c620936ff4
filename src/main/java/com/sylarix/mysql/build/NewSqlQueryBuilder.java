/*
 * Turns a JSON array of front-end filter items into a sqlbuilder Condition, and separately builds
 * a row-visibility condition for a user. build parses the list with Gson, sends items whose id is
 * "createTime" to buildTimeCondition and all others to buildStringCriteria, and ANDs every
 * condition they return. buildTimeCondition handles lte and gt itself and passes any other
 * operator on to buildStringCriteria. Column names always go through column, which backtick-quotes
 * them.
 */
package com.sylarix.mysql.build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.healthmarketscience.sqlbuilder.BinaryCondition;
import com.healthmarketscience.sqlbuilder.ComboCondition;
import com.healthmarketscience.sqlbuilder.Condition;
import com.healthmarketscience.sqlbuilder.CustomSql;
import com.healthmarketscience.sqlbuilder.UnaryCondition;
import com.sylarix.data.model.QueryCriteriaItem;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 用于构建查询条件
 */
public class NewSqlQueryBuilder {

    private static final Logger log = LoggerFactory.getLogger(NewSqlQueryBuilder.class);

    /**
     *  将前端的查询条件转换为sql条件
     */
    public static Optional<Condition> build(String queryStr) {
        // A null or empty query string means no filter.
        if (StringUtils.isEmpty(queryStr)) {
            return Optional.empty();
        }
        try {
            // Gson returns null for the JSON literal null, which the check below handles.
            List<QueryCriteriaItem> items = new Gson().fromJson(queryStr, TypeToken.getParameterized(List.class, QueryCriteriaItem.class).getType());
            if (items != null && items.size() > 0) {
                // Items whose operator or value yields no condition are skipped, so a list made
                // only of such items still returns an empty AND combo.
                ComboCondition condition = ComboCondition.and();
                items.forEach(item -> {

                    Optional<Condition> subCondition = "createTime".equals(item.getId()) ? buildTimeCondition(item.getId(), item.getOperator(), item.getValue()) : buildStringCriteria(item.getId(),
                            item.getOperator(), item.getValue());
                    subCondition.ifPresent(condition::addCondition);

                });
                return Optional.of(condition);
            }


        } catch (JsonSyntaxException error) {
            // Only malformed JSON is caught; it is logged and treated as no filter.
            log.warn("无法解析查询表达式：" + queryStr, error);
        }


        return Optional.empty();
    }

    /**
     * ORs together the ways a row can be visible: the user's own rows, then either every row whose
     * status is not the draft value for users listed in viewers, or rows whose userids text
     * contains the user id plus, for leaders, rows matching their departments.
     */
    public static Condition buildAuth(String userId, Collection<String> deptIds,
                                      Collection<String> leaderRoles, Collection<String> currentUserRoles,
                                      Collection<String> viewers) {
        // 1. 当前用户本人提交的
        Condition role2 = BinaryCondition.equalTo(new CustomSql("userId"), userId);

        // 全局可查看
        if (viewers != null && viewers.contains(userId)) {
            // Viewers skip the participant and department checks entirely.
            Condition role1 = BinaryCondition.notEqualTo(new CustomSql("status"), "草稿");
            return ComboCondition.or(role2, role1);
        }

        // 2. 流程相关人
        Condition role3 = BinaryCondition.like(new CustomSql("userids"), "%" + userId + "%");
        // Department matching applies only when the user holds at least one leader role and at
        // least one department id is given.
        boolean enableRole4 = currentUserRoles != null && leaderRoles != null && deptIds != null
                && !deptIds.isEmpty()
                && leaderRoles.stream()
                .anyMatch(currentUserRoles::contains);

        // 3. 流程范围部门
        ComboCondition result = ComboCondition.or(role2, role3);
        if (enableRole4) {
            // Each department adds one LIKE '%deptId%' alternative to the OR, a plain substring
            // match on deptids.
            deptIds.stream()
                    .map(deptId -> BinaryCondition.like(new CustomSql("deptids"), "%" + deptId + "%"))
                    .forEach(result::addCondition);
        }

        return result;
    }
    /**
     * The value is expected to be a date without a time.
     */
    public static Optional<Condition> buildTimeCondition(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);

        switch (operator) {

            case "lte":
                // Appending " 23:59:59" makes lte include the whole given day.
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThanOrEq(column(key), value + " 23:59:59"));

            case "gt":
                // With the same suffix, gt matches only times after that day ends.
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThan(column(key), value + " 23:59:59"));

            default:
                // Every other operator, including gte and lt, compares the raw value as a string.
                return  buildStringCriteria(key, operator, value);
        }
    }


    /**
     * operator must not be null, because a switch on a null String throws NullPointerException.
     */
    public static Optional<Condition> buildStringCriteria(String key, String operator, String value) {

        // An empty value makes every value-based operator return no condition; isNull and notNull
        // ignore the value.
        boolean isValueEmpty = StringUtils.isEmpty(value);

        switch (operator) {

            case "contain":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.like(column(key), "%" + value + "%"));

            case "notContain":
                // NULL columns are added because NOT LIKE on NULL is not true in SQL and would
                // drop those rows.
                return isValueEmpty ? Optional.empty() : Optional.of(ComboCondition.or(BinaryCondition.notLike(column(key), "%" + value + "%"), UnaryCondition.isNull(column(key))));

            case "equal":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.equalTo(column(key), value));

            case "notEqual":
                // NULL is ORed in for the same reason as notContain.
                return isValueEmpty ? Optional.empty() : Optional.of(ComboCondition.or(UnaryCondition.isNull(column(key)), BinaryCondition.notEqualTo(column(key), value)));

            case "isNull":
                // An empty string counts as null here, and notNull below excludes both.
                return Optional.of(
                        ComboCondition.or(
                                UnaryCondition.isNull(column(key)),
                                BinaryCondition.equalTo(column(key), "")));

            case "notNull":
                return Optional.of(
                        ComboCondition.and(
                                UnaryCondition.isNotNull(column(key)),
                                BinaryCondition.notEqualTo(column(key), "")));

            case "gte":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThanOrEq(column(key), value));

            case "lte":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThanOrEq(column(key), value));

            case "lt":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThan(column(key), value));

            case "gt":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThan(column(key), value));

            default:
                // Unknown operators produce no condition, so build leaves that item out.
                return Optional.empty();
        }

    }

    /**
     * 将字段名作为 mysql 标识符引用
     */
    private static CustomSql column(String key) {
        // Embedded backticks are doubled, so a`b becomes `a``b`; a null key becomes the text null.
        return new CustomSql("`" + String.valueOf(key).replace("`", "``") + "`");
    }


}
