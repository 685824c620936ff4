package com.sylarix.helper;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.FormValue;
import com.sylarix.model.SqlBuilderResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Builds the insert and update statements of a form table and its subform tables. Column names
 * follow the tables made when the form is published; every value is a parameter.
 */
public class SqlBuilderHelper {

    private static final String ID_COLUMN = "id";

    /**
     * The standard columns, then one column per field that publishing gave a column (see
     * FormDesignController.insertTableChange): layout items, subforms and containers have none,
     * while the fields inside top-level groups have one. Values come from the search values.
     */
    public static List<Column> getFormColumns(FormDesign formDesign, FormValue formValue) {
        List<FormItem> items = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormItemsObject()), FormItem.class);
        Stream<String> fieldNames = Stream.concat(items.stream(), FormDesignHelper.processtabGroup(items))
                .filter(item -> !item.isLayoutFormField() && !item.isSubform() && CollUtil.isEmpty(item.getChildren()))
                .map(FormItem::getFieldName);
        return Stream.concat(FormDesign.STANDARD_FORM_COLUMNS.stream(), fieldNames)
                .distinct()
                .map(name -> new Column(name, formValue.getFormColumnSearchValue(name)))
                .collect(Collectors.toList());
    }

    /**
     * "id", "{fieldName}_id" (the parent form id), then one column per child field that is not
     * itself a subform; values come from the subform record, as text like the main columns.
     */
    public static List<Column> getSubFormColumns(FormItem subFormItem, Map<String, ?> record) {
        Stream<String> fieldNames = subFormItem.getChildren().stream()
                .filter(item -> !item.isSubform())
                .map(FormItem::getFieldName);
        return Stream.concat(FormDesign.getStandardSubformColumns(subFormItem.getFieldName()).stream(), fieldNames)
                .distinct()
                .map(name -> new Column(name, Objects.toString(record.get(name), null)))
                .collect(Collectors.toList());
    }

    /**
     * E.g. columns a, b give "insert into T(a,b) values(?,?)" with their values as params.
     */
    public static SqlBuilderResult buildInsertSql(String tableName, List<Column> columns) {
        String names = columns.stream().map(Column::getName).collect(Collectors.joining(","));
        String sql = String.format("insert into %s(%s) values(%s)", tableName, names, InterfaceSqlHelper.productPlaceHolder(columns.size()));
        return new SqlBuilderResult(sql, columns.stream().map(Column::getValue).collect(Collectors.toList()));
    }

    /**
     * Sets every column but id and matches the row by id, e.g. columns id, a, b give
     * "update T set a = ?,b = ? where id = ?" with params [a, b, id].
     */
    public static SqlBuilderResult buildUpdateSql(String tableName, List<Column> columns) {
        List<Column> setColumns = columns.stream().filter(column -> !ID_COLUMN.equals(column.getName())).collect(Collectors.toList());
        String sets = setColumns.stream().map(column -> column.getName() + " = ?").collect(Collectors.joining(","));
        List<String> params = setColumns.stream().map(Column::getValue).collect(Collectors.toList());
        params.add(columns.stream().filter(column -> ID_COLUMN.equals(column.getName())).map(Column::getValue).findFirst().orElse(null));
        String sql = String.format("update %s set %s where %s = ?", tableName, sets, ID_COLUMN);
        return new SqlBuilderResult(sql, params);
    }

    /**
     * A column name and the value saved into it.
     */
    @Data
    @AllArgsConstructor
    public static class Column {
        private String name;
        private String value;
    }
}
