/*
 * Applies form table changes to MySQL through JdbcTemplate. processDate walks the change list and
 * routes each entry by its operation: "insert" runs a CREATE TABLE built by buildInsertSql, and
 * "update" runs an ALTER TABLE ... ADD for the listed columns. Column types come from ColumnHelper
 * with varchar and text as the MySQL names. For a primary table, an update first appends a
 * workflowid column when the table lacks one.
 */
package com.sylarix.mysql;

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
public class MysqlTableProcess extends AbstractTableProcessInterface {

    private static final Logger log = LoggerFactory.getLogger(MysqlTableProcess.class);
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private InterfaceSqlHelper interfaceSqlHelper;

    @Override
    public boolean isNeedTableChange() {
        log.info("选择了mysql数据库");
        return true;
    }

    @Override
    public void processDate(List<TableChange> tableChanges) {
        log.info("processDate");
        if (CollUtil.isNotEmpty(tableChanges)) {
            for (TableChange tableChange : tableChanges) {
                String operation = tableChange.getOperation();
                log.info("操作符:{}", operation);
                // A null operation throws from the switch; any value other than "insert" or
                // "update" is skipped without notice.
                switch (operation) {
                    case "insert":
                        insertProcess(tableChange);
                        break;
                    case "update":
                        alterProcess(tableChange);
                        break;
                }
            }
        }
    }

    @Override
    public String getTypeString(Column column) {
        // Uses the same varchar and text names as the CREATE TABLE column definitions.
        return ColumnHelper.getDataType(column, "varchar", "text");
    }

    /**
     * 增量操作处理
     */
    private void alterProcess(TableChange tableChange) {
        log.info("判断表中是否有workflowid");
        if (tableChange.isPrimaryTable()) {
            try {
                if (!interfaceSqlHelper.containColumn(tableChange.getTableName(), "workflowid")) {
                    log.info("判断出需要新增workflowid");
                    Column columnWorkflowid = new Column();
                    columnWorkflowid.setName("workflowid");
                    // This mutates the caller's column list, which must be non-null and
                    // modifiable.
                    tableChange.getColumns().add(columnWorkflowid);
                }
            } catch (SQLException e) {
                // Wrapping stops this change before any ALTER runs.
                throw new IllegalStateException("判断workflowid列失败: " + tableChange.getTableName(), e);
            }
        }
        if (CollUtil.isNotEmpty(tableChange.getColumns())) {
            StringBuilder stringBuilder = new StringBuilder();
            String columnStr = productAlertColumnStr(tableChange.getColumns());
            // The parentheses let MySQL add several columns in one statement.
            stringBuilder.append("alter table ").append(tableChange.getTableName())
                    .append(" add ").append("(").append(columnStr).append(")");
            jdbcTemplate.execute(stringBuilder.toString());
        }
    }


    /**
     * 全量操作处理
     */
    private void insertProcess(TableChange tableChange) {
        // If the table already exists, MySQL rejects the statement and the exception propagates.
        jdbcTemplate.execute(buildInsertSql(tableChange));
    }

    @Override
    public String buildInsertSql(TableChange tableChange) {
        StringBuilder stringBuilder = new StringBuilder();
        String columnStr = productInsertColumnStr(tableChange.getColumns());
        stringBuilder.append("create table ").append(tableChange.getTableName())
                .append("(").append(columnStr).append(")");
        log.info("执行sql:{}", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 构建column字符串
     */
    private String productInsertColumnStr(List<Column> columns) {
        StringBuilder stringBuilder = new StringBuilder();
        if (CollUtil.isNotEmpty(columns)) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i);
                log.info("转换column为sql:{}", column.getName());
                // Every column ends with a comma, which the primary key clause after the loop then
                // follows.
                stringBuilder.append(column.getName()).append(" ")
                        .append(ColumnHelper.getDataType(column, "varchar", "text"))
                        .append(",");
            }
            // Assumes a column named id is in the list; an empty list appends nothing and yields
            // empty parentheses.
            stringBuilder.append(" PRIMARY KEY (`id`)");
        }
        return stringBuilder.toString();
    }


}
