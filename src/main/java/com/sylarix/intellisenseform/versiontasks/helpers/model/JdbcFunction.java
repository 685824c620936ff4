/*
 * A one-argument function that may throw SQLException.
 */
package com.sylarix.intellisenseform.versiontasks.helpers.model;

import java.sql.SQLException;

@FunctionalInterface
public interface JdbcFunction<T, R> {
    R apply(T value) throws SQLException;
}
