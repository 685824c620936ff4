/*
 * Builds a lookup of the table and column names in the published form settings, keyed by
 * TableColumnItem.getKey, so database columns can be matched to their configured column. When two
 * settings columns produce the same key, the first one is kept.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0.model;

import com.google.common.base.Functions;
import com.sylarix.intellisenseform.versiontasks.helpers.model.TableColumnItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 缓存表单配置中的字段集合，键重复时保留首个
 */
public class CachedTableColumnItems {

    private final Map<String, TableColumnItem> tableColumnItemMap;

    private CachedTableColumnItems(Map<String, TableColumnItem> tableColumnItemMap) {
        this.tableColumnItemMap = tableColumnItemMap;
    }

    public static CachedTableColumnItems from(List<Table> tables) {
        // Each settings column becomes an item holding only its table name and column name.
        Map<String, TableColumnItem> tableColumnItemMap = tables.stream()
                .flatMap(table -> table.columns.stream().map(tableColumn -> new TableColumnItem(table.name, tableColumn.name)))
                .collect(Collectors.toMap(TableColumnItem::getKey, Functions.identity(), (v1, v2) -> v1));
        return new CachedTableColumnItems(tableColumnItemMap);
    }

    /**
     * 在缓存中查找参数对应的字段
     *
     * @param tableColumnItem 查找对象
     * @return 缓存中的字段，不存在时为 null
     */
    public TableColumnItem find(TableColumnItem tableColumnItem) {
        String key = tableColumnItem.getKey();
        // Returns null when the key is absent, and exists() relies on that.
        return tableColumnItemMap.get(key);
    }

    public boolean exists(TableColumnItem tableColumnItem) {
        return this.find(tableColumnItem) != null;
    }

}
