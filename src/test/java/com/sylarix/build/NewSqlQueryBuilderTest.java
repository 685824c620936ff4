/*
 * Checks NewSqlQueryBuilder, which turns a JSON list of criteria into one SQL condition, usually
 * inside an Optional. Checks ChildFormSqlParser, which rewrites a list query so that criteria on
 * child forms join the child table. Checks buildAuth, which makes the condition limiting which
 * records a user sees. The same criteria string passes through both builders, so it shows how a
 * dotted id like field_5.field_6 moves from a plain condition into a join.
 */
package com.sylarix.build;

import static org.assertj.core.api.Assertions.assertThat;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.helper.ChildFormSqlParser;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Sort;

/**
 * Query criteria of the record lists to SQL conditions, and the rewrite that filters on child forms.
 */
class NewSqlQueryBuilderTest {

    @Test
    void criteriaBecomeConditions() {
        // contain becomes LIKE '%v%' and gte becomes >=. notEqual also accepts NULL, and isNull
        // also accepts an empty string. The equal with an empty value and the unknown operator add
        // nothing. All kept conditions are joined with AND inside one outer pair of parentheses.
        assertThat(sql("[{\"id\":\"field_1\",\"operator\":\"contain\",\"value\":\"北京\"},"
                + "{\"id\":\"field_3\",\"operator\":\"gte\",\"value\":\"100\"},"
                + "{\"id\":\"field_2\",\"operator\":\"notEqual\",\"value\":\"x\"},"
                + "{\"id\":\"field_4\",\"operator\":\"isNull\"},"
                + "{\"id\":\"field_9\",\"operator\":\"equal\",\"value\":\"\"},"
                + "{\"id\":\"field_1\",\"operator\":\"unknown\",\"value\":\"x\"}]"))
                .isEqualTo("((field_1 LIKE '%北京%') AND (field_3 >= '100') AND ((field_2 IS NULL) OR (field_2 <> 'x'))"
                        + " AND ((field_4 IS NULL) OR (field_4 = '')))");
        // createTime and endTime compare whole days
        assertThat(sql("[{\"id\":\"createTime\",\"operator\":\"equal\",\"value\":\"2026-12-01\"},"
                + "{\"id\":\"createTime\",\"operator\":\"notEqual\",\"value\":\"2026-12-02\"},"
                + "{\"id\":\"endTime\",\"operator\":\"lte\",\"value\":\"2026-12-31\",\"alias\":\"FORMDATA\"}]"))
                .isEqualTo("(((createTime >= '2026-12-01 00:00:00') AND (createTime <= '2026-12-01 23:59:59'))"
                        + " AND ((createTime < '2026-12-02 00:00:00') OR (createTime > '2026-12-02 23:59:59'))"
                        + " AND (FORMDATA.endTime <= '2026-12-31 23:59:59'))");
        // ids and aliases that are not plain names are dropped; no criteria or bad JSON give nothing
        assertThat(sql("[{\"id\":\"field_1 OR 1=1\",\"operator\":\"equal\",\"value\":\"x\"},"
                + "{\"id\":\"field_1\",\"operator\":\"equal\",\"value\":\"x\",\"alias\":\"t;\"}]")).isEmpty();
        // An empty list, like unreadable JSON on the next line, gives an empty Optional rather
        // than an empty condition.
        assertThat(NewSqlQueryBuilder.build("[]")).isEmpty();
        assertThat(NewSqlQueryBuilder.build("{not json")).isEmpty();
    }

    @Test
    void childFormCriteriaFilterTheChildRowsAndJoinTheChildTable() {
        String criteria = "[{\"id\":\"field_1\",\"operator\":\"contain\",\"value\":\"北京\"},"
                + "{\"id\":\"field_5.field_6\",\"operator\":\"equal\",\"value\":\"机票\"},"
                + "{\"id\":\"field_8.field_9\",\"operator\":\"equal\",\"value\":\"y\"},"
                + "{\"id\":\"field_5.field_7\",\"operator\":\"gt\",\"value\":\"\"}]";
        // With a child prefix, only criteria on field_5 are kept. field_8.field_9 is on another
        // child, and field_5.field_7 has an empty value, which adds nothing.
        assertThat(NewSqlQueryBuilder.build(criteria, "field_5").get().toString()).isEqualTo("(field_5.field_6 = '机票')");
        // Renaming field_8.field_9 to field_2 leaves field_5 as the only child form named in the
        // criteria.
        criteria = criteria.replace("field_8.field_9", "field_2");

        String sql = "SELECT overallvalue,FORMDATA.id FROM form_main FORMDATA where formdesignid = ? AND "
                + NewSqlQueryBuilder.build(criteria).get();
        // The rewrite adds DISTINCT, since the join can repeat main rows, and adds CREATE_TIME to
        // the columns. It joins form_child under the alias field_5 through field_5_ID =
        // FORMDATA.ID, and the child condition stays in the WHERE unchanged.
        assertThat(ChildFormSqlParser.parse(criteria, design(), sql, Sort.unsorted())).isEqualTo(
                "SELECT DISTINCT overallvalue, FORMDATA.id, CREATE_TIME FROM form_main FORMDATA, form_child field_5"
                        + " WHERE field_5.field_5_ID = FORMDATA.ID AND formdesignid = ? AND ((field_1 LIKE '%北京%')"
                        + " AND (field_5.field_6 = '机票') AND (field_2 = 'y'))");
        // sorted lists also select their sort columns, as DISTINCT needs
        assertThat(ChildFormSqlParser.parse(criteria, design(), "SELECT overallvalue FROM form_main", Sort.by("field_1")))
                .isEqualTo("SELECT DISTINCT overallvalue, field_1 FROM form_main FORMDATA, form_child field_5"
                        + " WHERE field_5.field_5_ID = FORMDATA.ID");
        // without child criteria no table is joined
        assertThat(ChildFormSqlParser.parse("[{\"id\":\"field_1\",\"operator\":\"equal\",\"value\":\"x\"}]", design(), sql, Sort.unsorted()))
                .isEqualToIgnoringCase(sql.replace(",", ", "));
    }

    @Test
    void dataPermissionConditions() {
        // Because u1 is in the last list, the result is the pair of its own records or any status
        // other than the one literal. The alias m prefixes both columns.
        assertThat(NewSqlQueryBuilder.buildAuth("u1", List.of("D1"), List.of("R03"), List.of("R01"), List.of("u1"), "m").toString())
                .isEqualTo("((m.userId = 'u1') OR (m.status <> '草稿'))");
        // u1 is not in the last list, so the condition becomes own records or records that list u1
        // in userIds.
        assertThat(NewSqlQueryBuilder.buildAuth("u1", List.of("D1", "D2"), List.of("R03"), List.of("R01"), List.of("u9")).toString())
                .isEqualTo("((userId = 'u1') OR (userIds LIKE '%u1%'))");
        // R03 is in both role lists here, so each of the user's depts adds a deptIds LIKE clause
        // after the own and shared ones.
        assertThat(NewSqlQueryBuilder.buildAuth("u1", List.of("D1", "D2"), List.of("R03"), List.of("R03"), null).toString())
                .isEqualTo("((userId = 'u1') OR (userIds LIKE '%u1%') OR (deptIds LIKE '%D1%') OR (deptIds LIKE '%D2%'))");
    }

    private static String sql(String criteria) {
        // An empty Optional becomes an empty string, so isEmpty can check "no condition".
        return NewSqlQueryBuilder.build(criteria).map(Object::toString).orElse("");
    }

    private static FormDesign design() {
        // field_1 is a plain input. field_5 is a subform stored in form_child with the one child
        // field_6, and the parser takes the join table and alias from it.
        FormDesign design = new FormDesign();
        design.setFormConfig(BasicDBObject.parse("{\"items\":[{\"id\":\"field_1\",\"fieldName\":\"field_1\",\"type\":\"input\"},"
                + "{\"id\":\"field_5\",\"fieldName\":\"field_5\",\"type\":\"form\",\"isSubform\":true,\"tableName\":\"form_child\",\"children\":["
                + "{\"id\":\"field_6\",\"fieldName\":\"field_6\",\"type\":\"input\"}]}]}"));
        return design;
    }
}
