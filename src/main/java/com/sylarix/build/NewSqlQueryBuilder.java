/*
 * Turns a JSON array of query criteria into a sqlbuilder AND condition, and also builds
 * row-permission conditions and quoted IN lists. build parses the JSON with Gson, can narrow the
 * items to one child form, and drops items whose operator is empty or whose id or alias is not a
 * plain identifier. It then routes each item to buildTimeCondition or buildStringCriteria and adds
 * every non-empty result to the AND. buildTimeCondition widens a day value to a full-day range and
 * falls back to buildStringCriteria for other operators. All methods are static and share no
 * state.
 */
package com.sylarix.build;

import cn.hutool.core.util.StrUtil;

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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class NewSqlQueryBuilder {

    private static final Logger log = LoggerFactory.getLogger(NewSqlQueryBuilder.class);
    /**
     * 第一层的条件运算符是AND，也就是最外层的组合条件始终是AND
     */

    public static Optional<ComboCondition> build(String queryStr) {
        // Delegates with no child form name, so the items are not narrowed by id prefix.
        return build(queryStr, null);
    }

    public static Optional<ComboCondition> build(String queryStr, String childFormName) {
        // Null or empty input yields no condition rather than an empty AND.
        if (StringUtils.isEmpty(queryStr)) {
            return Optional.empty();
        }
        try {
            List<QueryCriteriaItem> items = new Gson()
                .fromJson(queryStr, TypeToken.getParameterized(List.class, QueryCriteriaItem.class).getType());
            // A JSON literal null makes Gson return null, and [] gives an empty list; both yield
            // no condition.
            if (items == null || items.size() <= 0) {
                return Optional.empty();
            }
            ComboCondition condition = ComboCondition.and();
            if (StrUtil.isNotEmpty(childFormName)) {
                // With a child form name, only ids of the form name.field survive whose part
                // before the first dot equals that name, and they also need a non-empty operator
                // and value; e.g. for name sub, sub.qty is kept while qty and other.qty are
                // dropped.
                items = items.stream().filter(item -> item.getId() != null && item.getId().contains(".")).filter(item -> !StringUtils.isEmpty(item.getOperator())).filter(item -> !StringUtils.isEmpty(item.getValue())).filter(item -> childFormName.equals(item.getId().split("\\.")[0])).collect(Collectors.toList());
            }
            // Ids and aliases are checked by isIdentifier because they go into the SQL text
            // through CustomSql, while values are handed to the conditions as values.
            items.stream().filter(item -> StrUtil.isNotEmpty(item.getOperator()))
                .filter(item -> isIdentifier(item.getId()))
                .filter(item -> StrUtil.isEmpty(item.getAlias()) || isIdentifier(item.getAlias()))
                .forEach(item -> {
                    // createTime、endTime 按日期条件处理，其余按字符串条件处理
                    String tableAlias = StrUtil.isNotEmpty(item.getAlias()) ? item.getAlias() + "." : "";
                    // An alias a turns id f into key a.f; only the exact ids createTime and
                    // endTime take the time path, so their day values become full-day bounds.
                    Optional<Condition> subCondition = (!"createTime".equals(item.getId()) && !"endTime".equals(item.getId())) ? buildStringCriteria(tableAlias + item.getId(), item.getOperator(), item.getValue())
                        : buildTimeCondition(tableAlias + item.getId(), item.getOperator(), item.getValue());
                    // Items whose builder returns empty, such as those with an empty value or an
                    // unknown operator, are skipped, so the returned AND may hold no
                    // sub-conditions.
                    subCondition.ifPresent(condition::addCondition);
                });
            return Optional.of(condition);
        } catch (JsonSyntaxException error) {
            log.warn("无法解析查询表达式：" + queryStr, error);
        }
        return Optional.empty();
    }

    /**
     * Accepts only letters, digits, underscore and dot; e.g. t.name passes, while name = 1 fails
     * at its first space.
     */
    private static boolean isIdentifier(String name) {
        if (StrUtil.isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                return false;
            }
        }
        return true;
    }

    public static Condition buildAuth(String userId, Collection<String> deptIds, Collection<String> leaderRoles, Collection<String> currentUserRoles, Collection<String> viewers) {
        return buildAuth(userId, deptIds, leaderRoles, currentUserRoles, viewers, null);
    }

    public static Condition buildAuth(String userId, Collection<String> deptIds, Collection<String> leaderRoles, Collection<String> currentUserRoles, Collection<String> viewers, String tablePrefix) {
        // A prefix p turns every column into p.userId, p.status and so on; with no prefix the bare
        // names are used.
        String preFixStr = StrUtil.isNotEmpty(tablePrefix) ? tablePrefix + "." : "";
        Condition role2 = BinaryCondition.equalTo(new CustomSql(preFixStr + "userId"), userId);

        // A user listed in viewers sees their own rows plus every row whose status differs from
        // the draft value, and the rules below are not applied.
        if (viewers != null && viewers.contains(userId)) {
            Condition role1 = BinaryCondition.notEqualTo(new CustomSql(preFixStr + "status"), "草稿");
            return ComboCondition.or(role2, role1);
        }

        // userIds is matched as a substring, so any row whose userIds text contains the id counts.
        Condition role3 = BinaryCondition.like(new CustomSql(preFixStr + "userIds"), "%" + userId + "%");
        // 判断当前用户角色列表是否和包含leaderRoles中的某个role
        boolean enableRole4 = currentUserRoles != null && leaderRoles != null && deptIds != null && !deptIds.isEmpty() && leaderRoles.stream().anyMatch(currentUserRoles::contains);
        ComboCondition result = ComboCondition.or(role2, role3);
        if (enableRole4) {
            // like条件是包含关系
            deptIds.stream()
                    .map(deptId -> BinaryCondition.like(new CustomSql(preFixStr + "deptIds"), "%" + deptId + "%"))
                    .forEach(result::addCondition);
        }


        return result;
    }

    /**
     * For a day value D, lte and gt both compare against the day's end, so lte takes in the whole
     * day and gt starts after it; e.g. lte gives key <= 'D 23:59:59'.
     */
    public static Optional<Condition> buildTimeCondition(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);
        switch (operator) {
            case "lte":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThanOrEq(new CustomSql(key), value + " 23:59:59"));
            case "gt":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThan(new CustomSql(key), value + " 23:59:59"));
            case "equal": {
                // equal spans D 00:00:00 to D 23:59:59 inclusive; the bounds are built before the
                // empty check but are discarded when the value is empty.
                BinaryCondition conditionStart = BinaryCondition.greaterThanOrEq(new CustomSql(key), value + " 00:00:00");
                BinaryCondition conditionEnd = BinaryCondition.lessThanOrEq(new CustomSql(key), value + " 23:59:59");
                ComboCondition conditionAnd = ComboCondition.and();
                conditionAnd.addConditions(conditionStart, conditionEnd);
                return isValueEmpty ? Optional.empty() : Optional.of(conditionAnd);
            }
            case "notEqual":
                // notEqual is the complement of equal: before the day's start or after its end.
                return isValueEmpty ? Optional.empty() :
                    Optional.of(ComboCondition.or()
                        .addConditions(
                            BinaryCondition.lessThan(new CustomSql(key), value + " 00:00:00"),
                            BinaryCondition.greaterThan(new CustomSql(key), value + " 23:59:59")
                        ));
            default:
                // Other operators such as gte and lt compare the bare value through the string
                // rules.
                return buildStringCriteria(key, operator, value);
        }
    }

    /**
     * Maps an operator name to a condition on column key; most operators need a non-empty value
     * and return empty without one, while isNull and notNull ignore the value.
     */
    public static Optional<Condition> buildStringCriteria(String key, String operator, String value) {
        boolean isValueEmpty = StringUtils.isEmpty(value);
        switch (operator) {
            case "contain":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.like(new CustomSql(key), "%" + value + "%"));
            case "notContain":
                // NULL columns are added explicitly to notContain and notEqual, since in SQL NOT
                // LIKE and <> are never true for NULL.
                return isValueEmpty ? Optional.empty() :
                    Optional.of(ComboCondition.or(
                        BinaryCondition.notLike(new CustomSql(key), "%" + value + "%"),
                        UnaryCondition.isNull(new CustomSql(key))
                    ));
            case "equal":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.equalTo(new CustomSql(key), value));
            case "notEqual":
                return isValueEmpty ? Optional.empty() :
                    Optional.of(ComboCondition.or(
                        UnaryCondition.isNull(new CustomSql(key)),
                        BinaryCondition.notEqualTo(new CustomSql(key), value)
                    ));
            case "isNull":
                // isNull and notNull treat an empty string the same as NULL.
                return Optional.of(ComboCondition.or(UnaryCondition.isNull(new CustomSql(key)), BinaryCondition.equalTo(new CustomSql(key), "")));
            case "notNull":
                return Optional.of(ComboCondition.and(UnaryCondition.isNotNull(new CustomSql(key)), BinaryCondition.notEqualTo(new CustomSql(key), "")));
            case "gte":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThanOrEq(new CustomSql(key), value));
            case "lte":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThanOrEq(new CustomSql(key), value));
            case "lt":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.lessThan(new CustomSql(key), value));
            case "gt":
                return isValueEmpty ? Optional.empty() : Optional.of(BinaryCondition.greaterThan(new CustomSql(key), value));
            default:
                // Unknown operator names give no condition, so build drops such items.
                return Optional.empty();
        }

    }

    /**
     * Renders a parenthesized, comma-separated list of single-quoted values for an IN clause; e.g.
     * [a, o'k] gives ('a','o''k').
     */
    public static String getInSql(List<String> paramList) {
        StringBuilder inSqlBuilder = new StringBuilder();
        inSqlBuilder.append("(");
        paramList.forEach(param -> {
            // 单引号转义，防止拼接后的SQL被注入
            inSqlBuilder.append("'").append(String.valueOf(param).replace("'", "''")).append("',");
        });
        String inSql = inSqlBuilder.toString();
        // Drops the trailing comma left by the last element.
        inSql = inSql.substring(0, inSql.length() - 1);
        return inSql + ")";
    }
}
