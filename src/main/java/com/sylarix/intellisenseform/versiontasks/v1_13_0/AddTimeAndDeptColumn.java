/*
 * Adds the DEPT_NAME_ALL and END_TIME varchar columns to published form tables that lack them, as
 * a 1.13.0 version task. run reads the published table names and all form columns from the
 * database, then groups the columns by upper-cased table name. For each new column it picks the
 * published tables still missing that column and passes that list to JdbcHelpers.addVarcharColumn.
 */
package com.sylarix.intellisenseform.versiontasks.v1_13_0;

import com.sylarix.config.AppConfig;
import com.sylarix.intellisenseform.versiontasks.helpers.JdbcHelpers;
import com.sylarix.intellisenseform.versiontasks.helpers.model.TableColumnItem;
import com.sylarix.intellisenseform.versiontasks.service.FormDesignTableService;
import com.sylarix.versiontask.annotation.VersionTaskComponent;
import com.sylarix.versiontask.task.VersionTask;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VersionTaskComponent(version = "1.13.0",description = "添加结束时间字段和部门全路径字段")
public class AddTimeAndDeptColumn implements VersionTask {

    private static final Logger log=LoggerFactory.getLogger(AddTimeAndDeptColumn.class);



    private final FormDesignTableService formDesignTableService;

    private final JdbcHelpers jdbcHelpers;

    private final AppConfig appConfig;

    public AddTimeAndDeptColumn(FormDesignTableService formDesignTableService,
                                JdbcHelpers jdbcHelpers,
                                AppConfig appConfig) {
        this.formDesignTableService = formDesignTableService;
        this.jdbcHelpers = jdbcHelpers;
        this.appConfig = appConfig;
    }

    @Override
    public void run() {
        // 是否禁用表单实体列自动格式化
        if(appConfig!=null&&appConfig.isDisableTableColumnAutoFormat()){
            // When the config turns off automatic column formatting, the whole task is skipped. A
            // null config lets it run.
            return;
        }
        try{
            // Published names are upper-cased so they can be compared with the map keys built in
            // group, which are upper-cased too.
            List<String> publishFormTableNames = formDesignTableService.getPublishFormTableNames()
                    .stream()
                    .map(String::toUpperCase)
                    .collect(Collectors.toList());
            // 从数据库中获取所有的字段
            List<TableColumnItem> formTableColumnsFromDb = jdbcHelpers.findAllFormColumns();
            // The map is built once and shared by both addColumn calls. Each call checks only its
            // own column name, so columns added by the first call do not affect the second.
            Map<String, List<TableColumnItem>> cachedTableColumns = group(formTableColumnsFromDb);
            // 添加部门字段
            addColumn(cachedTableColumns,publishFormTableNames,"DEPT_NAME_ALL",128);
            log.info("添加 DEPT_NAME_ALL 字段成功");
            // 添加结束时间字段
            addColumn(cachedTableColumns,publishFormTableNames,"END_TIME",20);
            log.info("添加 END_TIME 字段成功");
            log.info("完成 1.13.0 添加字段的任务");
        }catch (Throwable e){
            // Any failure, including Errors, is logged and swallowed, so run never throws. If the
            // first addColumn fails, END_TIME is not attempted.
            log.error("执行 1.13.0 添加字段的任务失败",e);
        }


    }

    /**
     * Keys are table names upper-cased with Locale.ROOT. For example, rows for form_a and FORM_A
     * land in one list under FORM_A.
     */
    private static  Map<String, List<TableColumnItem>> group(List<TableColumnItem> tableColumnItems)
    {
        return tableColumnItems
                .stream()
                .collect(Collectors.groupingBy(item -> item.tableName.toUpperCase(Locale.ROOT)));
    }
    /**
     * Returns the keys of tables that are published and have no column whose name equals
     * addColumnName exactly. A table with no rows in the column list never appears, since only map
     * keys are scanned. For example, published [T1, T2] where T1 already has END_TIME gives [T2].
     */
    private  List<String> getTableNameByAddColumnName(Map<String, List<TableColumnItem>> cachedTableColumns, List<String> publishFormTableNames, String addColumnName){
        return  cachedTableColumns
                .entrySet()
                .stream()
                //过滤出已发布的表
                .filter(entry -> publishFormTableNames.contains(entry.getKey()))
                // 过滤出还没有该字段的表
                .filter(entry -> !entry
                        .getValue()
                        .stream()
                        .anyMatch(item -> addColumnName.equals(item.getColumnName())))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    private void addColumn(
            Map<String, List<TableColumnItem>> cachedTableColumns,
            List<String> publishFormTableNames,
            String columnName,
            int columnSize
    ){
        List<String> addColumnTableNames = getTableNameByAddColumnName(cachedTableColumns, publishFormTableNames, columnName);
        // With nothing to alter, the helper is never called with an empty table list.
        if (addColumnTableNames.isEmpty()){
            return;
        }
        log.info("正在为表{} 添加字段{}",addColumnTableNames,columnName);
        // All missing tables go to one call with the given size: 128 for DEPT_NAME_ALL and 20 for
        // END_TIME.
        jdbcHelpers.addVarcharColumn(addColumnTableNames,columnName,columnSize);
    }


}
