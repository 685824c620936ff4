/*
 * Reads JDBC metadata and runs schema-change SQL through one JdbcTemplate. Every metadata read
 * goes through queryInfoFromDatabaseMetaData, which borrows a connection, passes its
 * DatabaseMetaData to a mapper and then releases the connection. inferDatabaseType works out the
 * database name and version once and keeps the result in a field. The column-rename and add-column
 * methods use that result to choose dialect-specific SQL, and each rename list is sent as one
 * batch of ALTER TABLE statements.
 */
package com.sylarix.intellisenseform.versiontasks.helpers;

import com.google.common.collect.Lists;
import com.sylarix.intellisenseform.versiontasks.helpers.model.DatabaseProductionInfo;
import com.sylarix.intellisenseform.versiontasks.helpers.model.JdbcFunction;
import com.sylarix.intellisenseform.versiontasks.helpers.model.ReNamePair;
import com.sylarix.intellisenseform.versiontasks.helpers.model.TableColumnItem;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Component;

@Component
public class JdbcHelpers {
    private final JdbcTemplate jdbcTemplate;
    /**
     * Null until the first inferDatabaseType call; after that, each call returns this same
     * instance without querying the database.
     */
    private DatabaseProductionInfo cachedDatabaseProductionInfo;

    public JdbcHelpers(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    private DataSource getDataSource() {
        return Objects.requireNonNull(jdbcTemplate.getDataSource());
    }

    /**
     * 通过 DatabaseMetadata 提供的信息进行综合判断
     * @return 数据库版本信息
     */
    public DatabaseProductionInfo inferDatabaseType() {
        if (cachedDatabaseProductionInfo != null) {
            return cachedDatabaseProductionInfo;
        }

        // Only MySQL and PostgreSQL product names also fetch SELECT version(), which create
        // searches for a compatible product name; other products pass an empty string, which that
        // search never matches.
        cachedDatabaseProductionInfo = queryInfoFromDatabaseMetaData((DatabaseMetaData databaseMetaData) -> {
            String productionName = databaseMetaData.getDatabaseProductName();
            String version = databaseMetaData.getDatabaseProductVersion();
            int majorVersion = databaseMetaData.getDatabaseMajorVersion();
            int minorVersion = databaseMetaData.getDatabaseMinorVersion();
            String selectVersion =
                    productionName.contains("MySQL") || productionName.contains("PostgreSQL")
                            ? getSelectVersion() : "";

            return DatabaseProductionInfo.create(productionName, version, majorVersion,
                    minorVersion, selectVersion);
        });
        return cachedDatabaseProductionInfo;
    }

    public List<TableColumnItem> getAllColumns() {
        return queryInfoFromDatabaseMetaData(databaseMetaData -> {
                // The lookup is limited to the borrowed connection's current catalog and schema,
                // and the null table and column patterns take every column in that scope.
                String catalog = databaseMetaData.getConnection().getCatalog();
                String schema = databaseMetaData.getConnection().getSchema();
                ResultSet resultSet = databaseMetaData.getColumns(catalog, schema, null, null);

                try {
                    List<TableColumnItem> columnItems = Lists.newArrayList();

                    while (resultSet.next()) {
                        String tableName = resultSet.getString("TABLE_NAME");
                        String columnName = resultSet.getString("COLUMN_NAME");
                        String type = resultSet.getString("TYPE_NAME");
                        int size = resultSet.getInt("COLUMN_SIZE");
                        columnItems.add(new TableColumnItem(tableName, columnName, type, size));
                    }

                    return columnItems;
                } catch (SQLException e) {
                    JdbcUtils.closeResultSet(resultSet);
                    throw e;
                } finally {
                    JdbcUtils.closeResultSet(resultSet);
                }
        });
    }

    protected String getSelectVersion() {
        try {
            // Any runtime failure from this query, including Spring's translated data-access
            // errors, becomes an empty string, so detection falls back to the metadata values
            // alone.
            return jdbcTemplate.query("SELECT version()",
                    this::getSelectVersionFromResultSet);
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    protected String getSelectVersionFromResultSet(ResultSet resultSet)
            throws SQLException {
        // Reads only the first column of the first row; an empty result yields an empty string.
        if (resultSet.next()) {
            return resultSet.getString(1);
        }

        return "";
    }

    public <T> T queryInfoFromDatabaseMetaData(JdbcFunction<DatabaseMetaData, T> mapper) {
        // DataSourceUtils reuses a connection bound to the current Spring transaction if there is
        // one, and releaseConnection closes only an unbound one, so the mapper must finish all its
        // metadata reads before it returns.
        Connection connection = DataSourceUtils.getConnection(getDataSource());

        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            return mapper.apply(databaseMetaData);
        } catch (SQLException e) {
            // Checked SQL errors from getMetaData or the mapper are rethrown unchecked, so callers
            // can pass lambdas that throw SQLException.
            throw new RuntimeException(e);
        } finally {
            DataSourceUtils.releaseConnection(connection, getDataSource());
        }
    }

    public void renameTableNames(List<ReNamePair> reNamePairs) {
        rename(reNamePairs, (ReNamePair reNamePair) ->
                String.format("ALTER TABLE %s RENAME TO %s", reNamePair.name, reNamePair.newName));
    }

    public void renameColumnNames(List<ReNamePair> reNamePairs) {
        DatabaseProductionInfo databaseProductionInfo = inferDatabaseType();
        // True only when the detected abbreviation is mysql and the major version is 5; a server
        // detected as mariadb or tidb takes the RENAME COLUMN branch instead.
        boolean isMysql5 = databaseProductionInfo.match("mysql", 5);

        if (isMysql5) {
            // CHANGE COLUMN restates the column definition, so the type is appended: owner t, name
            // a, newName b and type varchar(20) give ALTER TABLE t CHANGE COLUMN a b varchar(20).
            rename(reNamePairs, (ReNamePair reNamePair) ->
                    String.format("ALTER TABLE %s CHANGE COLUMN %s %s %s",
                            reNamePair.owner, reNamePair.name, reNamePair.newName, reNamePair.getDbType()));
        } else {
            rename(reNamePairs, (ReNamePair reNamePair) ->
                    String.format("ALTER TABLE %s RENAME COLUMN %s TO %s",
                            reNamePair.owner, reNamePair.name, reNamePair.newName));
        }
    }

    protected void rename(List<ReNamePair> reNamePairs, Function<ReNamePair, String> sqlMapper) {
        // An empty list returns here, so no empty batch reaches batchUpdate.
        if (reNamePairs.isEmpty()) {
            return;
        }

        jdbcTemplate.batchUpdate(reNamePairs.stream()
                .map(sqlMapper).toArray(String[]::new));
    }

    public void addVarcharColumn(List<String> tableNames, String columnName,
                                 int size) {
        // Oracle gets VARCHAR2 and every other database VARCHAR; for table form_a, column note and
        // size 64, the statement is ALTER TABLE form_a ADD note VARCHAR(64).
        boolean isOracle = inferDatabaseType().match("oracle");
        jdbcTemplate.batchUpdate(tableNames.stream()
                .map(tableName -> " ALTER TABLE "
                + tableName + " ADD " + columnName + (isOracle ? " VARCHAR2" : " VARCHAR") + "(" + size + ")")
                .toArray(String[]::new));
    }

    public List<TableColumnItem> findAllFormColumns() {
        // The prefix check lower-cases with the root locale first, so FORM_ORDER also passes.
        return getAllColumns().stream()
                .filter(item -> item.tableName.toLowerCase(Locale.ROOT).startsWith("form_"))
                .collect(Collectors.toList());
    }
}
