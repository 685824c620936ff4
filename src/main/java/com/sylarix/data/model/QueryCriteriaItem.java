/*
 * Models one query condition; its constructor shortcuts all chain back to the three-argument form.
 */
package com.sylarix.data.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询条件项, 由前端的查询条件 JSON 解析而来
 */
@Data
@NoArgsConstructor
public class QueryCriteriaItem {

    /**
     * 表单域名称, 子表字段形如 "detail.amount"
     */
    private String id;

    /**
     * 运算符, 如 equal、contain、gt
     */
    private String operator;

    private String value;

    /**
     * 表别名
     */
    private String alias;

    /**
     * 组件类型
     */
    private String type;

    /**
     * 是否带值(is null / is not null 不带值)
     */
    private boolean hasValue = true;

    /**
     * 与其它条件的连接方式, 如 " or "
     */
    private String relation;

    /**
     * Leaves alias, type and relation null, and hasValue at its default of true.
     */
    public QueryCriteriaItem(String id, String operator, String value) {
        this.id = id;
        this.operator = operator;
        this.value = value;
    }

    public QueryCriteriaItem(String id, String operator, String value, String relation) {
        this(id, operator, value);
        this.relation = relation;
    }

    /**
     * Pass false for operators that take no value.
     */
    public QueryCriteriaItem(String id, String operator, String value, boolean hasValue) {
        this(id, operator, value);
        this.hasValue = hasValue;
    }

    /**
     * Chains through the relation constructor and then overrides hasValue. For example, ("name",
     * "equal", "x", false, " or ") gives relation " or " and hasValue false.
     */
    public QueryCriteriaItem(String id, String operator, String value, boolean hasValue, String relation) {
        this(id, operator, value, relation);
        this.hasValue = hasValue;
    }
}
