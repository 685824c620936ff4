package com.sylarix.intellisenseform.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;

/**
 * Paging of the SQL back ends by database.type: ROWNUM on Oracle, LIMIT elsewhere.
 */
class QueryHelpersTest {

    @Test
    void aPageIsCutByRownumOnOracleAndByLimitOnTheOthers() {
        PageRequest third = PageRequest.of(2, 10);
        assertThat(QueryHelpers.createPageSQL("oracle", "SELECT ID FROM T", third))
                .isEqualTo("SELECT * FROM (SELECT A.*, ROWNUM RN FROM (SELECT ID FROM T) A WHERE ROWNUM <= 30) WHERE RN > 20");
        assertThat(QueryHelpers.createPageSQL("mysql", "SELECT ID FROM T", third)).isEqualTo("SELECT ID FROM T LIMIT 20, 10");
        assertThat(QueryHelpers.createPageSQL("h2sql", "SELECT ID FROM T", third)).isEqualTo("SELECT ID FROM T LIMIT 20, 10");
        assertThat(QueryHelpers.createPageSQL("postgresql", "SELECT ID FROM T", third)).isEqualTo("SELECT ID FROM T LIMIT 10 OFFSET 20");

        // the rest after the first rows, as the dashboards' "others" take it
        assertThat(QueryHelpers.createGreatPageSQL("oracle", "SELECT K FROM T", 5))
                .isEqualTo("SELECT * FROM(SELECT A.*, ROWNUM RN FROM (SELECT K FROM T) A) WHERE RN > 5");
        assertThat(QueryHelpers.createGreatPageSQL("mysql", "SELECT K FROM T", 5)).isEqualTo("SELECT K FROM T LIMIT 5, 18446744073709551615");

        // dm and kingbase share the Oracle processors but have no paging of their own
        assertThatThrownBy(() -> QueryHelpers.createPageSQL("dm", "SELECT ID FROM T", third)).hasMessage("不支持数据库dm的分页查询");
        assertThatThrownBy(() -> QueryHelpers.createGreatPageSQL("kingbase", "SELECT K FROM T", 5)).hasMessage("不支持数据库kingbase的分页查询");
    }
}
