/*
 * Chooses the data-processing and table-processing implementations from the database.type
 * property. Both bean methods apply the same mapping, so the two beans always come from the same
 * backend family.
 */
package com.sylarix.bff.config;

import cn.hutool.core.util.StrUtil;

import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableProcessInterface;
import com.sylarix.mongdb.MongodbDataProcess;
import com.sylarix.mongdb.MongodbTableProcess;
import com.sylarix.mysql.MysqlDataProcess;
import com.sylarix.mysql.MysqlTableProcess;
import com.sylarix.oracle.OracleDataProcess;
import com.sylarix.oracle.OracleTableProcess;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 *@description 数据库映射
 */
@Configuration
public class DatabaseConfiguration {

    @Value("${database.type}")
    private String databaseType;

    @Bean
    public DataProcessInterface dataProcessInterface() {
        // Comparisons are exact and case-sensitive, so an empty value or "mongo" selects MongoDB,
        // and e.g. "MySQL" matches nothing and falls through to the MongoDB default at the end.
        if(StrUtil.isEmpty(databaseType) || "mongo".equals(databaseType)){
            return new MongodbDataProcess();
        }
        if ("mysql".equals(databaseType)) {
            return new MysqlDataProcess();
        }
        if ("oracle".equals(databaseType)) {
            return new OracleDataProcess();
        }
        // "oracle", "dm" and "kingbase" all receive the Oracle implementation.
        if ("dm".equals(databaseType)) {
            return new OracleDataProcess();
        }
        if ("kingbase".equals(databaseType)) {
            return new OracleDataProcess();
        }
        return new MongodbDataProcess();
    }

    @Bean
    public TableProcessInterface tableProcessInterface() {
        // Same mapping as dataProcessInterface; a new value must be added to both methods or the
        // two beans will disagree.
        if(StrUtil.isEmpty(databaseType) || "mongo".equals(databaseType)){
            return new MongodbTableProcess();
        }
        if ("mysql".equals(databaseType)) {
            return new MysqlTableProcess();
        }
        if ("oracle".equals(databaseType)) {
            return new OracleTableProcess();
        }
        if ("dm".equals(databaseType)) {
            return new OracleTableProcess();
        }
        if ("kingbase".equals(databaseType)) {
            return new OracleTableProcess();
        }
        return new MongodbTableProcess();
    }
}
