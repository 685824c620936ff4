/*
 * Applies each workflow event's read and write SQL lists to the local database. Each of the seven
 * event handlers passes its two lists to syncFlowDataToLocal. That method converts them with
 * FlowSqlParser against the upper-cased field names of FlowRead and FlowWrite. It then runs the
 * combined statements as one JDBC batch inside a TransactionTemplate transaction.
 */
package com.sylarix.form.flow.sync.listener;

import com.google.common.eventbus.Subscribe;
import com.sylarix.core.model.FlowRead;
import com.sylarix.core.model.FlowWrite;
import com.sylarix.form.flow.event.AppointOtherEvent;
import com.sylarix.form.flow.event.FinishFlowEvent;
import com.sylarix.form.flow.event.ResumeFlowEvent;
import com.sylarix.form.flow.event.SendBackEvent;
import com.sylarix.form.flow.event.SendFlowEvent;
import com.sylarix.form.flow.event.SuspendFlowEvent;
import com.sylarix.form.flow.event.TakeBackEvent;
import com.sylarix.intellisenseform.utils.JSONHelpers;
import com.sylarix.intellisenseform.utils.ObjectUtil;
import com.sylarix.intellisenseform.utils.sql.flow.FlowSqlParser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 流程事件监听，同步本地待办已办数据。
 */
@Component
public class SyncFlowDataToLocalListener {

    private static final Logger log = LoggerFactory.getLogger(SyncFlowDataToLocalListener.class);
    private final JdbcTemplate jdbcTemplate;
    private final TransactionTemplate transactionTemplate;

    public SyncFlowDataToLocalListener(JdbcTemplate jdbcTemplate, PlatformTransactionManager transactionManager) {
        this.jdbcTemplate = jdbcTemplate;
        // The transaction is built from the injected manager so the batch can be wrapped
        // programmatically in syncFlowDataToLocal.
        this.transactionTemplate = new TransactionTemplate(transactionManager);
    }

    @Subscribe
    public void sendBack(SendBackEvent event) {
        log.info("监听到流程退回事件，同步本地待办已办数据");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void sendFlow(SendFlowEvent event) {
        log.info("监听到流程流转事件，同步本地待办已办数据。");
        // Like PushDataListener, the send event supplies its lists as JSON arrays under "read" and
        // "write".
        syncFlowDataToLocal(JSONHelpers.getStringArray(event.getSendFlowResult(), "read"),
                JSONHelpers.getStringArray(event.getSendFlowResult(), "write"));

    }

    @Subscribe
    public void finishedFlow(FinishFlowEvent event) {
        log.info("监听到流程结束事件，同步本地待办已办数据。");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void takeBackFlow(TakeBackEvent event) {
        log.info("监听到收回事件，同步本地待办已办数据。");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void appointOther(AppointOtherEvent event) {
        log.info("监听到指派他人事件，同步本地待办已办数据。");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void suspendFlow(SuspendFlowEvent event) {
        log.info("监听到撤办事件，同步本地待办已办数据。");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Subscribe
    public void resumeFlow(ResumeFlowEvent event) {
        log.info("监听到恢复流程事件，同步本地待办已办数据。");
        syncFlowDataToLocal(event.getResponse().getRead(),
                event.getResponse().getWrite());
    }

    @Transactional
    public void syncFlowDataToLocal(List<String> readSqlList, List<String> writeSqlList) {
        // Each list is parsed against the field names of its own model class, so read SQL uses
        // FlowRead fields and write SQL uses FlowWrite fields.
        List<String> flowReadSql = FlowSqlParser.toFlowSql(readSqlList, ObjectUtil.getAllFieldNameUpper(FlowRead.class));
        List<String> flowWriteSql = FlowSqlParser.toFlowSql(writeSqlList, ObjectUtil.getAllFieldNameUpper(FlowWrite.class));
        // The write statements are appended after the read ones, so the batch runs all read
        // statements first.
        flowReadSql.addAll(flowWriteSql);
        // Running the batch inside the template means a failing statement rolls back the whole set
        // rather than leaving a partial sync.
        transactionTemplate.execute(status ->
                jdbcTemplate.batchUpdate(flowReadSql.toArray(new String[flowReadSql.size()])));
    }

}
