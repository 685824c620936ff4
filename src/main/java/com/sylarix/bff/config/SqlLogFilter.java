/*
 * A Druid filter that logs the SQL text at debug level after each statement runs, whether through
 * executeUpdate, executeQuery or plain execute. Each hook then hands the call back to the
 * adapter's own handling.
 */
package com.sylarix.bff.config;

import com.alibaba.druid.filter.FilterEventAdapter;
import com.alibaba.druid.proxy.jdbc.ResultSetProxy;
import com.alibaba.druid.proxy.jdbc.StatementProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlLogFilter extends FilterEventAdapter {
    /**
     * Debug level must be enabled for this class's logger, or none of the SQL lines appear.
     */
    private static final Logger log = LoggerFactory.getLogger(SqlLogFilter.class);

    @Override
    protected void statementExecuteUpdateAfter(StatementProxy statement, String mSql, int updateCount) {
        log.debug("sql: {}", mSql);
        // Calling super keeps whatever after-execute handling the adapter does by default, so this
        // filter only adds logging and does not replace that handling.
        super.statementExecuteUpdateAfter(statement, mSql, updateCount);
    }

    @Override
    protected void statementExecuteQueryAfter(StatementProxy statement, String mSql, ResultSetProxy resultSet) {
        log.debug("sql: {}", mSql);
        super.statementExecuteQueryAfter(statement, mSql, resultSet);
    }

    @Override
    protected void statementExecuteAfter(StatementProxy statement, String mSql, boolean result) {
        log.debug("sql: {}", mSql);
        super.statementExecuteAfter(statement, mSql, result);
    }
}
