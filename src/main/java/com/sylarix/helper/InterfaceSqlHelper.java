/*
 * Reads table column names from the database metadata of the JdbcTemplate's data source and builds
 * placeholder lists for parameterised SQL. Each lookup opens its own connection and closes it in a
 * finally block.
 */
package com.sylarix.helper;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class InterfaceSqlHelper {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Value("${database.type}")
    private String databaseType;

    /**
     * The table pattern and column name are upper-cased before the lookup, and each returned
     * column name is also compared upper-cased, so the column match ignores case. Any exception
     * during the lookup is printed and the method returns false; only a failure to close the
     * connection is thrown as SQLException.
     */
    public boolean containColumn(String tableNamePattern, String columnName) throws SQLException {
        Connection connection = null;
        boolean isContainWorkFlowId = false;

        tableNamePattern = tableNamePattern.toUpperCase(Locale.ROOT);
        columnName = columnName.toUpperCase(Locale.ROOT);
        try {
            connection = jdbcTemplate.getDataSource().getConnection();
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            String catalog = null;
            String schemaPattern = null;
            String columnNamePattern = null;
            ResultSet result = databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            while (result.next()) {
                // Index 4 of a getColumns row is COLUMN_NAME.
                String dbColumnName = result.getString(4);
                if (columnName.equals(dbColumnName) || columnName.equals(dbColumnName.toUpperCase(Locale.ROOT))) {
                    isContainWorkFlowId = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return isContainWorkFlowId;
    }

    /**
     * Returns every column name of the matching tables, upper-cased; on an error the names
     * collected so far are returned after the stack trace is printed, and a close failure is
     * printed rather than thrown.
     */
    public List<String> getColumnFromDatabase(String tableNamePattern ) {
        Connection connection = null;

        tableNamePattern = tableNamePattern.toUpperCase(Locale.ROOT);

        List<String> dbColumnList = Lists.newArrayList();
        try {
            connection = jdbcTemplate.getDataSource().getConnection();
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            String catalog = null;
            String schemaPattern = null;
            String columnNamePattern = null;
            ResultSet result = databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
            while (result.next()) {
                String dbColumnName = result.getString(4);
                dbColumnName = dbColumnName.toUpperCase(Locale.ROOT);
                dbColumnList.add(dbColumnName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return dbColumnList;
    }

    /**
     * Builds num comma-separated question marks, e.g. 3 gives "?,?,?" after the last comma is
     * trimmed; num must be at least 1, since with 0 the call substring(0, -1) throws.
     */
    public static String productPlaceHolder(int num) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < num; i++) {
            stringBuffer.append("?,");
        }
        return stringBuffer.substring(0, stringBuffer.length() - 1);
    }

}
