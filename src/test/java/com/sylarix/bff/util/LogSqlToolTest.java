/*
 * Calls the static parsers of LogSqlTool directly on lower-case SQL. They find the kind of a
 * statement, find its table, and look that table up among the registered tables. They also tell
 * whether a statement has placeholders and turn its values into rows of column and value pairs.
 */
package com.sylarix.bff.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * How DBLogFilter reads a statement for the audit record (it passes the SQL in lower case).
 */
class LogSqlToolTest {

    @Test
    void theKindAndTableOfAStatementAreFoundAndMatchedAgainstTheRegisteredTables() {
        // Leading spaces are skipped before the first keyword is read.
        assertThat(LogSqlTool.checkSqlType("  insert into form_a values (1)")).isEqualTo("insert");
        // A kind outside the four handled here gives an empty string, not null.
        assertThat(LogSqlTool.checkSqlType("alter table form_a add x int")).isEmpty();
        // Both the schema part and the backticks are removed, leaving only the table name.
        assertThat(LogSqlTool.getTableName("insert into `db`.`form_a`(id) values (?)", "insert")).isEqualTo("form_a");
        assertThat(LogSqlTool.getTableName("update \"form_a\" set x = 1", "update")).isEqualTo("form_a");
        assertThat(LogSqlTool.getTableName("delete from form_a where id = ?", "delete")).isEqualTo("form_a");
        // With a comma list of tables, only the first is reported.
        assertThat(LogSqlTool.getTableName("select count(*) from form_a, form_b", "select")).isEqualTo("form_a");

        JSONArray registered = JSONArray.parseArray("[{\"tableId\":\"T1\",\"tableName\":\"FORM_A\"}]");
        // The lower-case name finds the entry registered as FORMA in upper case, so the match
        // ignores case, and the whole entry is returned.
        assertThat(LogSqlTool.checkAuditTable(registered, "form_a").getString("tableId")).isEqualTo("T1");
        // An unknown table or a null name gives an empty JSON object, not null.
        assertThat(LogSqlTool.checkAuditTable(registered, "form_b")).isEmpty();
        assertThat(LogSqlTool.checkAuditTable(registered, null)).isEmpty();

        // The bare ? counts as a placeholder. In the next statement the only ? lies inside a
        // quoted literal, so it does not count.
        assertThat(LogSqlTool.checkSqlPrecompile("update form_a set x = ? where id = '1'")).isTrue();
        assertThat(LogSqlTool.checkSqlPrecompile("update form_a set x = 'why?' where id = '1'")).isFalse();
    }

    @Test
    void theRowsOfAStatementAreTakenFromItsValuesAndEqualityConditionsWithTheKeyFirst() throws Exception {
        // Each values tuple becomes its own row, and SQL null becomes a Java null. The key column
        // id comes first even though the statement lists it last.
        assertThat(LogSqlTool.analyseSql("insert into form_a (apply_title, id) values ('a', '1'), (null, '2')",
                "id", null, "insert", false))
                .containsExactly(row("id", "1", "apply_title", "a"), row("id", "2", "apply_title", null));
        // The set pairs and the equality conditions become one row. user_id > 'u' is left out
        // because it is not an equality, and the unquoted 3 becomes the string "3".
        List<Map<String, Object>> update = LogSqlTool.analyseSql(
                "update form_a set apply_title = 'b', amount = 3 where status = 'x' and id = '1' or user_id > 'u'",
                "id", null, "update", false);
        assertThat(update).containsExactly(row("id", "1", "apply_title", "b", "amount", "3", "status", "x"));
        // The key goes first, then the set columns, then the other where columns in the order they
        // appear.
        assertThat(update.get(0).keySet()).containsExactly("id", "apply_title", "amount", "status");
        assertThat(LogSqlTool.analyseSql("delete from form_a where id = '1'", "id", null, "delete", false))
                .containsExactly(row("id", "1"));
    }

    /**
     * The arguments alternate key and value. A LinkedHashMap keeps their order, which the
     * key-order assertion needs.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
