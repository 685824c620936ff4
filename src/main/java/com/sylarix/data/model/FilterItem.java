/*
 * Adds field id, operator and value to the inherited table name, alias and main-table flag.
 */
package com.sylarix.data.model;

import com.sylarix.core.model.BaseFormItem;

import lombok.Data;

/**
 * 仪表盘过滤项; 序列化后按 QueryCriteriaItem(id、operator、value、alias)解析为查询条件
 */
@Data
public class FilterItem extends BaseFormItem {

    /**
     * 表单域名称(前端传入)
     */
    private String id;

    private String fieldName;

    private String operator;

    private String value;
}
