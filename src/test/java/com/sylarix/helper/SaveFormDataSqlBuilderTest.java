/*
 * Builds a SaveFormDataSqlBuilder over one fixed design and checks the statements and their
 * parameters, first for a new record and then for an update. build() hands the builder a fixed
 * list of ids through an iterator's next, so every fresh id it asks for is known in advance.
 * Asking for more ids than were listed would throw NoSuchElementException. In the design, the
 * divider field_2 and the group field_8 get no column of their own, while the group's child
 * field_3 does. The sub-form field_5 goes to its own table, form_child, linked back to the record
 * through field_5_id.
 */
package com.sylarix.helper;

import static org.assertj.core.api.Assertions.assertThat;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.model.FormValue;
import com.sylarix.model.SqlBuilderResult;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The statements that save a record of a form with a main field, a layout item, a group holding a
 * field, and a child form.
 */
class SaveFormDataSqlBuilderTest {

    /**
     * The fixed record columns come first, then the form fields field_1 and field_3. That makes 14
     * columns, matching the 14 placeholders in the insert.
     */
    private static final String MAIN_COLUMNS = "id,userId,userName,deptId,deptName,status,formdesignid,overallvalue,createTime,"
            + "workflowid,deptNameAll,endTime,field_1,field_3";

    @Test
    void newRecordInsertsTheMainRowAndEachChildRowUnderFreshIds() {
        // A null id marks a new record, so the builder must ask for one.
        FormValue value = value(null, "[{\"field_6\":\"机票\",\"field_7\":800},{\"field_6\":\"住宿\",\"field_7\":400.5}]");

        // Three ids are consumed in order: r1 for the record, then c1 and c2 for the two child
        // rows.
        List<SqlBuilderResult> sql = build(value, "r1", "c1", "c2");

        assertThat(sql).extracting(SqlBuilderResult::getSql).containsExactly(
                "insert into form_main(" + MAIN_COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                "insert into form_child(id,field_5_id,field_6,field_7) values(?,?,?,?)",
                "insert into form_child(id,field_5_id,field_6,field_7) values(?,?,?,?)");
        // The main row's parameters hold: the id at index 0; user, dept, status and design id at 1
        // to 6; overallvalue at 7; createTime at 8; then workflowid, deptNameAll, endTime, field_1
        // and field_3 at 9 to 13.
        List<String> main = sql.get(0).getParams();
        assertThat(main.get(0)).isEqualTo("r1");
        assertThat(main.subList(1, 7)).containsExactly("u1001", "张三", "D110", "办公室", "草稿", "design-1");
        // Numbers are bound as strings, so 1200 becomes "1200", and the absent deptNameAll and
        // endTime are bound as null.
        assertThat(main.subList(9, 14)).containsExactly("flow-1", null, null, "出差", "1200");
        // the stored JSON carries the ids given to the record and its child rows
        assertThat(main.get(7)).contains("\"id\":\"c1\"", "\"field_5_id\":\"r1\"", "\"id\":\"c2\"");
        // A child row binds its own id, then the parent id, then its fields, and 400.5 keeps its
        // fraction as "400.5".
        assertThat(sql.get(1).getParams()).containsExactly("c1", "r1", "机票", "800");
        assertThat(sql.get(2).getParams()).containsExactly("c2", "r1", "住宿", "400.5");
        // The new id is written back into both the FormValue and its data, so callers see the
        // saved record's id.
        assertThat(value.getId()).isEqualTo("r1");
        assertThat(value.getData().getString("id")).isEqualTo("r1");
    }

    @Test
    void updateDeletesDroppedChildRowsBeforeInsertingNewOnes() {
        // Record r1 keeps its child c1, with the amount changed to 900, and gains one row without
        // an id.
        FormValue value = value("r1", "[{\"id\":\"c1\",\"field_6\":\"机票\",\"field_7\":900},{\"field_6\":\"餐费\",\"field_7\":150}]");

        // Only the new child row needs an id, so one is enough.
        List<SqlBuilderResult> sql = build(value, "c3");

        // The update sets every column except id, which is why "id," is cut off the front. The
        // delete keeps only the child ids still present, here c1, and runs before the existing
        // rows are updated and the new row is inserted.
        assertThat(sql).extracting(SqlBuilderResult::getSql).containsExactly(
                "update form_main set " + MAIN_COLUMNS.substring(3).replace(",", " = ?,") + " = ? where id = ?",
                "delete from form_child where field_5_id = ? and id not in (?)",
                "update form_child set field_5_id = ?,field_6 = ?,field_7 = ? where id = ?",
                "insert into form_child(id,field_5_id,field_6,field_7) values(?,?,?,?)");
        // There are 13 set values followed by the id that the where clause binds, 14 in all.
        assertThat(sql.get(0).getParams()).hasSize(14).endsWith("出差", "1200", "r1");
        assertThat(sql.get(1).getParams()).containsExactly("r1", "c1");
        assertThat(sql.get(2).getParams()).containsExactly("r1", "机票", "900", "c1");
        assertThat(sql.get(3).getParams()).containsExactly("c3", "r1", "餐费", "150");

        // no child rows left: all of this record's rows go, and nothing is inserted
        List<SqlBuilderResult> emptied = build(value("r1", "[]"));
        // With no rows left, the delete has no "not in" list and removes all of r1's children.
        // Nothing is inserted, and since no id is needed, none is given.
        assertThat(emptied).extracting(SqlBuilderResult::getSql).endsWith("delete from form_child where field_5_id = ?").hasSize(2);
        assertThat(emptied.get(1).getParams()).containsExactly("r1");
    }

    private static List<SqlBuilderResult> build(FormValue value, String... ids) {
        Iterator<String> next = List.of(ids).iterator();
        return new SaveFormDataSqlBuilder(design(), value, next::next).build();
    }

    private static FormDesign design() {
        FormDesign design = new FormDesign();
        design.setId("design-1");
        design.setTableName("form_main");
        design.setFormConfig(BasicDBObject.parse("{\"items\":["
                + "{\"id\":\"field_1\",\"fieldName\":\"field_1\",\"type\":\"input\"},"
                + "{\"id\":\"field_2\",\"fieldName\":\"field_2\",\"type\":\"divider\",\"layoutFormField\":true},"
                + "{\"id\":\"field_8\",\"fieldName\":\"field_8\",\"type\":\"group\",\"children\":["
                + "  {\"id\":\"field_3\",\"fieldName\":\"field_3\",\"type\":\"numberInput\"}]},"
                + "{\"id\":\"field_5\",\"fieldName\":\"field_5\",\"type\":\"form\",\"isSubform\":true,\"tableName\":\"form_child\",\"children\":["
                + "  {\"id\":\"field_6\",\"fieldName\":\"field_6\",\"type\":\"input\"},"
                + "  {\"id\":\"field_7\",\"fieldName\":\"field_7\",\"type\":\"numberInput\"}]}]}"));
        return design;
    }

    /** A record of u1001 whose data and search values hold the same fields and child rows. */
    private static FormValue value(String id, String childRows) {
        // The same JSON feeds both the data and the search values, so both carry identical fields
        // and child rows.
        String json = "{\"field_1\":\"出差\",\"field_3\":1200,\"field_5\":" + childRows + ",\"userId\":\"u1001\",\"userName\":\"张三\","
                + "\"deptId\":\"D110\",\"deptName\":\"办公室\",\"status\":\"草稿\",\"workflowid\":\"flow-1\"}";
        FormValue value = new FormValue();
        value.setId(id);
        value.setFormDesignId("design-1");
        value.setData(BasicDBObject.parse(json));
        value.setSearchValues(BasicDBObject.parse(json));
        return value;
    }
}
