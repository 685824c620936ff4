/*
 * Answers the shared table interface for MongoDB by reporting that no table changes are needed.
 * Its change, column and insert hooks do nothing or return null.
 */
package com.sylarix.mongdb;

import com.sylarix.interfaces.AbstractTableProcessInterface;
import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.TableChange;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MongodbTableProcess extends AbstractTableProcessInterface {

    private final static Logger log = LoggerFactory.getLogger(MongodbTableProcess.class);
    @Override
    public boolean isNeedTableChange() {
        // The message logs that the MongoDB database was chosen, on every call.
        log.info("选择了mongodb数据库");
        // Always false, whatever the state.
        return false;
    }

    /**
     * Empty body, so any list of changes, including null, is ignored.
     */
    @Override
    public void processDate(List<TableChange> tableChanges) {

    }

    @Override
    public String getTypeString(Column column) {
        // Returns null for every column.
        return null;
    }

    @Override
    public void addColumn(TableChange tableChange) {

    }

    @Override
    public String buildInsertSql(TableChange tableChange) {
        // Returns null; no insert statement is built.
        return null;
    }
}
