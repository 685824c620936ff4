/*
 * Renames form tables and their columns to a formatted naming scheme at startup, unless
 * configuration turns this off. All form-table columns are read from the database first, and both
 * rename lists are computed from that one snapshot. Table renames come from table names that are
 * not already upper case; column renames come from matching each database column to the published
 * form settings and formatting the configured name. Both lists are then passed to JdbcHelpers,
 * tables before columns, and any Throwable is logged and swallowed.
 */
package com.sylarix.intellisenseform.versiontasks.v1_12_0;

import com.sylarix.config.AppConfig;
import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.JdbcHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.model.ReNamePair;
import com.sylarix.intellisenseform.versiontasks.helpers.model.TableColumnItem;
import com.sylarix.intellisenseform.versiontasks.service.FormDesignTableService;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.CachedTableColumnItems;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.Table;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;

/**
 * 格式化表单和表&字段名称的发布任务
 */
@VersionTaskComponent(version = "1.12.0", description = "格式化表单对应的表和列名称")
@Slf4j
public class FormatFormTableAndColumnNameTask implements VersionTask {

    private final FormDesignTableService formDesignTableService;
    private final JdbcHelpers jdbcHelpers;
    private final AppConfig appConfig;

    public FormatFormTableAndColumnNameTask(
            FormDesignTableService formDesignTableService,
            JdbcHelpers jdbcHelpers,
            AppConfig appConfig) {
        this.formDesignTableService = formDesignTableService;
        this.jdbcHelpers = jdbcHelpers;
        this.appConfig = appConfig;
    }

    @Override
    public void run() {
        /*
         * 如果已禁用表单字段名称自动转换，则在启动时不需要转换。
         */
        if (appConfig != null && appConfig.isDisableTableColumnAutoFormat()) {
            return;
        }
        try {
            List<Table> formTablesFromSetting = formDesignTableService.getPublishFormTables();
            /*
             * 必须要在改之前新的列名逻辑之前，提取出所有 form 表的字段，为后面的对比重命名列做准备
             */
            List<TableColumnItem> formTableColumnsFromDb = findAllFormColumns();
            /*
             * 分析得出将要修改的表名
             */
            List<ReNamePair> needRenameTables = getChangedTableNames(formTableColumnsFromDb);
            /*
             * 分析得出将要修改的列名， 通过与 setting表 中的表单配置对比得出
             */
            List<ReNamePair> needRenameColumns = getChangeColumnNames(formTableColumnsFromDb, formTablesFromSetting);
            log.info("开始在数据库 {} 上格式化表单表名称和字段名称", jdbcHelpers.inferDatabaseType());
            if (!needRenameTables.isEmpty()) {
                log.info("需要格式化名称的表有：{}", needRenameTables);
            }
            if (!needRenameColumns.isEmpty()) {
                log.info("需要格式化列名称的表有：{}", needRenameColumns);
            }
            /*
             * 最后 真正执行表名和列名的修改动作!
             */
            jdbcHelpers.renameTableNames(needRenameTables);
            jdbcHelpers.renameColumnNames(needRenameColumns);
            log.info("完成格式化表单表和字段名称的任务");
        } catch (Throwable e) {
            // Catching Throwable means even Errors from the renames are logged here and never
            // propagate.
            log.error("执行格式化表单对应的表和列名称任务失败", e);
        }
    }

    protected List<TableColumnItem> findAllFormColumns() {
        // The prefix check is case-insensitive, so "FORM_USER" and "form_user" are kept but
        // "sys_form_x" is not.
        return jdbcHelpers.getAllColumns().stream()
                /*  过滤出来所有非系统表的表单表 */
                .filter(item -> item.tableName.toLowerCase(Locale.ROOT).startsWith("form_"))
                .collect(Collectors.toList());
    }

    /**
     * 基于新的命名规则, 获取所有需要修改的表名
     *
     * @param tableColumns 所有表单表的字段
     * @return 需要修改源表名和新表名
     */
    public List<ReNamePair> getChangedTableNames(List<TableColumnItem> tableColumns) {
        // There is one item per column, so a table name repeats; the filter keeps only non-empty
        // names with lower-case letters, e.g. "form_User" is kept and "FORM_USER" skipped, and
        // distinct() leaves one pair per table; block() returns the collected list.
        return Flux.fromIterable(tableColumns)
                .filter(tableColumnItem -> {
                    String tableName = tableColumnItem.getTableName();
                    return !StringUtils.isEmpty(tableName) && !tableName.toUpperCase(Locale.ROOT).equals(tableName);
                })
                .map(TableColumnItem::getTableName)
                .distinct()
                .map(tableName -> new ReNamePair(tableName, TableColumnNameHelpers.toColumnName(tableName))).collect(Collectors.toList()).block();
    }

    /**
     * 通过已经发布的表单支持，得到需要修改的字段名
     */
    public List<ReNamePair> getChangeColumnNames(List<TableColumnItem> tableColumns, List<Table> tables) {
        // The settings cache is keyed by TableColumnItem.getKey, while the database columns are
        // grouped by upper-cased table name to match the owner given to each rename pair below.
        CachedTableColumnItems cachedTableColumnItems = CachedTableColumnItems.from(tables);
        Map<String, List<TableColumnItem>> cachedTableColumns = group(tableColumns);
        return tableColumns.stream()
                //过滤表单配置中不存在的字段
                .filter(cachedTableColumnItems::exists)
                .map(tableColumnItem -> {
                    String columnName = tableColumnItem.columnName;
                    String type = tableColumnItem.type;
                    int size = tableColumnItem.size;
                    // Cannot be null here, because the exists filter has already dropped columns
                    // missing from the settings.
                    TableColumnItem newTableColumnItem = cachedTableColumnItems.find(tableColumnItem);
                    // The new name is derived from the column name in the settings, not from the
                    // name found in the database.
                    String newColumnName = TableColumnNameHelpers.toColumnName(newTableColumnItem.getColumnName());
                    /*
                     * 之前不统一的字段： 表名 columnName co_lu_mn_name
                     * 修改之后统一的字段：表名 newColumnName co_lumn_name
                     */
                    return new ReNamePair(tableColumnItem.tableName.toUpperCase(Locale.ROOT), columnName, newColumnName,
                            type, size);
                })
                //重新命名的字段必须是不同 才需要修改
                .filter(ReNamePair::isDiff)
                .filter(reNamePair -> {
                    String tableName = reNamePair.owner;
                    String name = reNamePair.name;
                    String newName = reNamePair.newName;
                    // The lookup works because the owner was upper-cased and group() uses
                    // upper-cased keys.
                    List<String> columns = cachedTableColumns.get(tableName).stream().map(TableColumnItem::getColumnName).collect(Collectors.toList());
                    // 如果表中已经存在对应列名, 则不进行修改
                    if (columns.contains(newName)) {
                        return false;
                    }
                    // 是否是仅有大小写之间需要变化的字段名
                    boolean isOnlyChangeCase = name.toUpperCase(Locale.ROOT).equals(newName);
                    // 是否是会导致字段重命名发生重复命名的字段
                    boolean isDuplicateColumn = !isOnlyChangeCase && columns.stream().map(String::toUpperCase).anyMatch(column -> column.equals(newName));
                    return !isDuplicateColumn;
                })
                .collect(Collectors.toList());
    }

    private static Map<String, List<TableColumnItem>> group(List<TableColumnItem> tableColumnItems) {
        // Keys are upper-cased so tables differing only in case share one group.
        return tableColumnItems.stream().collect(Collectors.groupingBy(item -> item.tableName.toUpperCase(Locale.ROOT)));
    }
}
