/*
 * Audits SQL through Druid's before-execution hooks: each hook acts only when audit.log is on and
 * LogSqlTool yields a non-blank unique id. internalBeforeStatementExecute fetches the
 * audited-table list over HTTP, and for each statement finds its type and table, matches the
 * table, analyses rows and lets buildExecuteInfo append a record to LogSqlTool.getSqlInfo().
 */
package com.sylarix.bff.filter;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.druid.filter.FilterEventAdapter;
import com.alibaba.druid.proxy.jdbc.StatementProxy;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.util.LogSqlTool;
import com.sylarix.bff.util.OperType;
import com.sylarix.config.UrlBuild;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 日志Filter
 *
 */
@Component
public class DBLogFilter extends FilterEventAdapter {

    private static final Logger log = LoggerFactory.getLogger(DBLogFilter.class);

    /**
     * When false, every hook returns after this check, so no HTTP request or SQL analysis happens.
     */
    @Value("${audit.log: false}")
    private boolean auditLogStatus;

    @Autowired
    private UrlBuild urlBuild;

    private final String AUDIT_TABLE_KEY="SYS_AUDIT_LOG_SETTING";

    /**
     * Sent as the systemId query parameter when fetching the audited-table list.
     */
    @Value("${configs.systemId}")
    private String systemId;




    @Override
    protected void statementExecuteBefore(StatementProxy statement, String sql) {
        if (auditLogStatus) {
            log.info("==========Before  Execute==========");
            String uniqueId = LogSqlTool.getUniqueId();
            //判断是否从contrller方法内
            if (StringUtils.isNotBlank(uniqueId)) {
                internalBeforeStatementExecute(statement, sql);
            }
        }
    }

    @Override
    protected void statementExecuteQueryBefore(StatementProxy statement, String sql) {
        if (auditLogStatus) {
            log.info("==========Before  Query==========");
            String uniqueId = LogSqlTool.getUniqueId();
            //判断是否从contrller方法内
            if (StringUtils.isNotBlank(uniqueId)) {
                //暂时添加查询语句
                LogSqlTool.getRequestInfo().put("executeSql", sql);
                internalBeforeStatementExecute(statement, sql);
            }
        }
    }

    @Override
    protected void statementExecuteUpdateBefore(StatementProxy statement, String sql) {
        if (auditLogStatus) {
            log.info("==========Before  ExecuteUpdate==========");
            String uniqueId = LogSqlTool.getUniqueId();
            //判断是否从contrller方法内
            if (StringUtils.isNotBlank(uniqueId)) {
                internalBeforeStatementExecute(statement, sql);
            }
        }
    }

    @Override
    protected void statementExecuteBatchBefore(StatementProxy statement) {
        if (auditLogStatus) {
            log.info("==========Before  Batch==========");
            String uniqueId = LogSqlTool.getUniqueId();
            //判断是否从contrller方法内
            if (StringUtils.isNotBlank(uniqueId)) {
                // An empty string makes internalBeforeStatementExecute read the statement's batch
                // SQL list instead.
                internalBeforeStatementExecute(statement, "");
            }
        }
    }

    /**
     * Runs synchronously before the statement executes; the catch at the end logs any failure and
     * returns normally, so the SQL still runs.
     */
    private void internalBeforeStatementExecute(StatementProxy statement, String sql) {
        List<String> sqlList = new ArrayList<>();
        try {
            //获取需要执行的sql
            if (StringUtils.isBlank(sql)) {
                //处理批处理情况下
                sqlList = statement.getBatchSqlList();
            } else {
                sqlList.add(sql);
            }
            if (sqlList.size() == 0) {
                log.info("未获拦截到sql的请求:{}" + sqlList.size());
            }
            //从审计配置服务获取要审计的表


            String auditTab = null;
            // One HTTP request per intercepted statement or batch; the list is not kept between
            // calls.
            auditTab = getAuditTable();
            log.info("从redis中获取到的审核表信息,KEY:{},VALUE:{}",AUDIT_TABLE_KEY+":${"+systemId+"}",auditTab);

            // A null or empty response skips auditing for every SQL in the list.
            if (StrUtil.isNotEmpty(auditTab)) {
                String auditTable = auditTab.toString();
                log.info("需要审核的表信息，auditTable:" + auditTable);
                // The response body must be a JSON array; other text throws and lands in the catch
                // below.
                JSONArray tableArray = JSONArray.parseArray(auditTable);
                for (String strSql : sqlList) {
                    // Only this lowercased copy is analysed; sqlList keeps the original casing,
                    // which buildExecuteInfo joins into executeSql.
                    strSql = strSql.toLowerCase();
                    log.info("sql:" + strSql);
                    //判断sql类型 是否是insert,update,delete
                    String sqlType = LogSqlTool.checkSqlType(strSql);
                    log.info("sql类型:" + sqlType);
                    //获取sql 表名
                    String tableName = LogSqlTool.getTableName(strSql, sqlType);
                    log.info("sql表名:" + tableName);
                    //判断要记录的表中存在此表，获取表ID
                    JSONObject tableInfo = LogSqlTool.checkAuditTable(tableArray, tableName);
                    log.info("tableInfo:" + tableInfo);
                    // Only statements whose table lookup returns a non-empty object produce a
                    // record.
                    if (!tableInfo.isEmpty()) {
                        //表主键字段暂为固定值
                        String idName = "234234";
                        log.info("表主键字段idName:" + idName);
                        if (StringUtils.isNotBlank(idName)) {
                            //判断是否是预编译sql
                            Boolean isCompile = LogSqlTool.checkSqlPrecompile(strSql);
                            log.info("sql是:" + (isCompile ? "预编译" : "非预编译"));
                            //分析sql
                            List<Map<String, Object>> array = LogSqlTool.analyseSql(strSql, idName, statement, sqlType, isCompile);
                            buildExecuteInfo(tableInfo, array, sqlList, sqlType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    /**
     * 从审计配置服务获取表注册信息
     */
    private String getAuditTable() {
        String url=urlBuild.getAuditTableUrl();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("systemId", systemId);
        String s = HttpUtil.get(url, paramMap);
        return s;
    }

    /**
     * Builds one audit record per matched statement, keyed to the tableId of the matching table
     * entry.
     */
    private void buildExecuteInfo(JSONObject tableInfo, List<Map<String, Object>> array, List<String> sqlList, String sqlType) {

        JSONObject executeJson = new JSONObject();
        executeJson.put("tableId", tableInfo.getString("tableId"));
        // The time is taken when the record is built, before the statement runs, formatted as
        // yyyy-MM-dd HH:mm:ss.
        executeJson.put("executeDate", DateUtil.formatDateTime(new Date()));
        //区分sql类型  insert ,update,delete
        if (sqlType.equals("insert")) {
            executeJson.put("operType", OperType.CREATE.getOperType());
        } else if (sqlType.equals("update")) {
            executeJson.put("operType", OperType.UPDATE.getOperType());
        } else if (sqlType.equals("delete")) {
            executeJson.put("operType", OperType.DELETE.getOperType());
        }
        //拼接sql
        executeJson.put("executeSql", StringUtils.join(sqlList, ";"));
        executeJson.put("rows", array);
        // Appends to the shared list held by LogSqlTool; nothing in this class sends or clears it.
        LogSqlTool.getSqlInfo().add(executeJson);
    }

}
