/*
 * Turns table-change descriptions into Oracle DDL and runs each statement through JdbcTemplate.
 * processDate walks the changes and, by operation string, either creates a table from
 * buildInsertSql or adds columns with an alter statement; any other operation is skipped. Before
 * altering a primary table it asks InterfaceSqlHelper whether a workflowid column exists, and
 * appends one to the change's column list if not. Column text comes from productInsertColumnStr
 * for creates and from the inherited productAlertColumnStr for alters.
 */
package com.sylarix.oracle;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.helper.ColumnHelper;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.interfaces.AbstractTableProcessInterface;
import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.TableChange;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OracleTableProcess extends AbstractTableProcessInterface {
    private static final Logger log = LoggerFactory.getLogger(OracleTableProcess.class);
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private InterfaceSqlHelper interfaceSqlHelper;

    @Override
    public boolean isNeedTableChange() {
        log.info("选择了oracle数据库");
        // Oracle reports that table changes are needed every time, with no check of the changes
        // themselves.
        return true;
    }

    @Override
    public void processDate(List<TableChange> tableChanges) {
        if (CollUtil.isNotEmpty(tableChanges)) {
            for (TableChange tableChange : tableChanges) {
                String operation = tableChange.getOperation();
                // A null operation makes this switch throw NullPointerException; unknown strings
                // reach the empty default and are ignored.
                switch (operation) {
                    case "insert":
                        insertProcess(tableChange);
                        break;
                    case "update":
                        alterProcess(tableChange);
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public String getTypeString(Column column) {
        // ColumnHelper receives varchar2 as the base type name and varchar2(4000) as the fallback
        // type string for this database.
        return ColumnHelper.getDataType(column, "varchar2","varchar2(4000)");
    }

    private void alterProcess(TableChange tableChange) {
        log.info("判断表中是否有workflowid");
        if(tableChange.isPrimaryTable()){
            try {
                // Only primary tables get this check; a SQLException from the lookup becomes an
                // IllegalStateException naming the table, which stops the remaining changes in the
                // list.
                if (!interfaceSqlHelper.containColumn(tableChange.getTableName(), "workflowid")){
                    log.info("判断出需要新增workflowid");
                    Column columnWorkflowid = new Column();
                    columnWorkflowid.setName("workflowid");
                    // The caller's column list is changed in place, so the added workflowid is
                    // included in the alter statement built below.
                    tableChange.getColumns().add(columnWorkflowid);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("判断表中是否有workflowid失败: " + tableChange.getTableName(), e);
            }

        }
        // With no columns no statement is run, so an empty alter is never sent.
        if(CollUtil.isNotEmpty(tableChange.getColumns())){
            StringBuilder stringBuilder = new StringBuilder();
            String columnStr = productAlertColumnStr(tableChange.getColumns());
            // For table T the statement reads alter table T add (...), with the column text inside
            // the parentheses.
            stringBuilder.append("alter table ").append(tableChange.getTableName()).append(" add ").append("(").append(columnStr).append(")");
            jdbcTemplate.execute(stringBuilder.toString());
        }
    }
    private void insertProcess(TableChange tableChange) {
        jdbcTemplate.execute(buildInsertSql(tableChange));
    }

    @Override
    public String buildInsertSql(TableChange tableChange) {
        StringBuilder stringBuilder = new StringBuilder();
        String columnStr = productInsertColumnStr(tableChange.getColumns());
        // Example: columns ID and name on table T give create table T(ID  varchar2(32),name
        // varchar2(4000), PRIMARY KEY (ID)); with no columns the statement is create table T().
        stringBuilder.append("create table ").append(tableChange.getTableName()).append("(").append(columnStr).append(")");
        return stringBuilder.toString();
    }

    /**
     * @description 组装具体的创建表字段语句部分
     */
    private String productInsertColumnStr(List<Column> columns) {
        StringBuilder stringBuilder = new StringBuilder();
        if (CollUtil.isNotEmpty(columns)) {
            for (Column column : columns) {
                // ID is matched ignoring case and keeps the caller's spelling; it becomes
                // varchar2(32).
                if("ID".equalsIgnoreCase(column.getName())){
                    stringBuilder.append(column.getName()).append(" ").append(" varchar2(32),");
                    continue;
                }
                // overallvalue is matched case-sensitively and becomes a clob; every other column
                // becomes varchar2(4000).
                if("overallvalue".equals(column.getName())){
                    stringBuilder.append("overallvalue").append(" clob,");
                    continue;
                }
                stringBuilder.append(column.getName()).append(" varchar2(4000),");
            }
           // Every column entry ends with a comma, so appending the key clause last leaves no
           // trailing comma.
           stringBuilder.append(" PRIMARY KEY (ID)");
        }
        return stringBuilder.toString();
    }
}
