/*
 * Checks TableColumnNameFormatter.format, which upper-cases SQL keywords, tables and columns and
 * turns camelCase names into upper snake case. String literals and parameters are left as written,
 * and a bare column in a select list gets an alias that keeps its original spelling as the result
 * key. SQL it cannot handle comes back unchanged. TableColumnNameHelpers.toColumnName is checked
 * on single names.
 */
package com.sylarix.intellisenseform.utils.sql;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class TableColumnNameFormatterTest {

    @Test
    void namesBecomeUpperSnakeCaseWhileValuesAndResultKeysStay() {
        // userId becomes USER_ID AS "userId". t.fromUser, which already has the alias fu, gets no
        // new one. The literals '%aB%' and the compared value keep their case.
        assertThat(TableColumnNameFormatter.format("select userId, t.fromUser as fu from sinoform_data_perm t"
                + " where t.subjectId = ? and createtime > '2020-01-01' and userName like '%aB%' order by createTime"))
                .isEqualTo("SELECT USER_ID AS \"userId\", t.FROM_USER AS fu FROM SINOFORM_DATA_PERM t"
                        + " WHERE t.SUBJECT_ID = ? AND CREATE_TIME > '2020-01-01' AND USER_NAME LIKE '%aB%' ORDER BY CREATE_TIME");
        // A space is put between the table name and the column list, and 'xY' keeps its case.
        assertThat(TableColumnNameFormatter.format("insert into sino_form_send_back_records(id, fromUser) values (?, 'xY')"))
                .isEqualTo("INSERT INTO SINO_FORM_SEND_BACK_RECORDS (ID, FROM_USER) VALUES (?, 'xY')");
        // An underscored table name is only upper-cased, with no split at its inner capital:
        // form_abcDef becomes FORM_ABCDEF.
        assertThat(TableColumnNameFormatter.format("update form_abcDef set applyTitle = ? where id = ?"))
                .isEqualTo("UPDATE FORM_ABCDEF SET APPLY_TITLE = ? WHERE ID = ?");
        // Only the inner select's bare column gets an alias; a.* does not. The camelCase table
        // formMain becomes FORM_MAIN.
        assertThat(TableColumnNameFormatter.format("select a.* from (select userName from formMain) a"
                + " left join form_x_detail d on d.detail_id = a.id where a.deptId in ('D1') group by deptId"))
                .isEqualTo("SELECT a.* FROM (SELECT USER_NAME AS \"userName\" FROM FORM_MAIN) a"
                        + " LEFT JOIN FORM_X_DETAIL d ON d.DETAIL_ID = a.ID WHERE a.DEPT_ID IN ('D1') GROUP BY DEPT_ID");
        assertThat(TableColumnNameFormatter.format("delete from formMain where deptId = 'D1'"))
                .isEqualTo("DELETE FROM FORM_MAIN WHERE DEPT_ID = 'D1'");
    }

    @Test
    void theGbkSortShimSurvivesAndUnreadableSqlPassesUnchanged() {
        // The CONVERT ... USING gbk sort keeps the lower-case gbk, while the selected id still
        // gets AS "id".
        assertThat(TableColumnNameFormatter.format("select id from form_x order by convert(userName using gbk)"))
                .isEqualTo("SELECT ID AS \"id\" FROM FORM_X ORDER BY CONVERT(USER_NAME USING gbk)");
        // only the CONVERT that had the clause gets it back
        assertThat(TableColumnNameFormatter.format("select convert(amount, signed) from form_x order by convert(userName using gbk)"))
                .isEqualTo("SELECT convert(AMOUNT, SIGNED) FROM FORM_X ORDER BY CONVERT(USER_NAME USING gbk)");
        // A show statement is returned exactly as given, with no upper-casing.
        assertThat(TableColumnNameFormatter.format("show full columns from form_x like 'userId'"))
                .isEqualTo("show full columns from form_x like 'userId'");
    }

    @Test
    void columnNamesFollowTheStandardSpellingAndTheSeparatorsGiven() {
        // A name that is all capitals is still split into words, so CREATETIME becomes
        // CREATE_TIME.
        assertThat(TableColumnNameHelpers.toColumnName("CREATETIME")).isEqualTo("CREATE_TIME");
        assertThat(TableColumnNameHelpers.toColumnName("userID")).isEqualTo("USER_ID");
        // A hyphen becomes an underscore and an existing underscore is kept, so both dept-id and
        // user_Name come out in upper snake case.
        assertThat(TableColumnNameHelpers.toColumnName("dept-id")).isEqualTo("DEPT_ID");
        assertThat(TableColumnNameHelpers.toColumnName("user_Name")).isEqualTo("USER_NAME");
        assertThat(TableColumnNameHelpers.toColumnName("remark")).isEqualTo("REMARK");
    }
}
