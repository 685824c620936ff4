package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The embedded H2 database that holds the state of the workflow engine and UIAS stand-ins. One
 * connection, used by one call at a time (Http.Router runs one call at a time). Row maps are keyed by
 * the column label as H2 gives it (upper case unless quoted).
 */
public class Db {
    private static Connection connection;

    public static void open(String url) throws SQLException {
        connection = DriverManager.getConnection(url, "sa", "");
    }

    public interface Work<T> {
        T run() throws Exception;
    }

    /** Runs the work as one transaction: all of its changes or none. */
    public static <T> T tx(Work<T> work) throws Exception {
        connection.setAutoCommit(false);
        try {
            T result = work.run();
            connection.commit();
            return result;
        } catch (Exception e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    public static List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args); ResultSet resultSet = statement.executeQuery()) {
            return rows(resultSet);
        }
    }

    /** The first row, or null. */
    public static Map<String, Object> one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
    }

    /** Runs SQL text as it is: the "run this SQL" endpoints and the engine's own read/write SQL. */
    public static List<Map<String, Object>> raw(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            if (statement.execute(sql)) {
                return rows(statement.getResultSet());
            }
            return new ArrayList<>();
        }
    }

    public static void script(String path) throws SQLException {
        raw("RUNSCRIPT FROM '" + path.replace("'", "''") + "' CHARSET 'UTF-8'");
    }

    /** A new 32-character id, the size of the program's ID columns. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static List<Map<String, Object>> rows(ResultSet resultSet) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = resultSet.getObject(i);
                row.put(meta.getColumnLabel(i), value instanceof java.sql.Clob ? resultSet.getString(i) : value);
            }
            rows.add(row);
        }
        return rows;
    }
}
