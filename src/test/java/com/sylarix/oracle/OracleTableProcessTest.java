/*
 * Checks the DDL text that OracleTableProcess builds, through buildInsertSql for a new form table
 * and productAlertColumnStr for columns added to one.
 */
package com.sylarix.oracle;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.TableChange;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Oracle column types of a form's tables.
 */
class OracleTableProcessTest {

    private final OracleTableProcess process = new OracleTableProcess();

    @Test
    void aNewFormTableHasAShortIdAClobValueAndLongTextColumnsWhileAddedColumnsTakeTheirWidgetsType() {
        TableChange create = new TableChange();
        create.setTableName("form_T1");
        create.setColumns(List.of(column("id", "string", "24", null), column("overallvalue", "json", null, null),
                column("field_1", null, null, "input"), column("field_2", null, null, "textarea")));
        // An id sized 24 still becomes varchar2(32), json becomes clob, input and textarea both
        // become varchar2(4000), and the primary key clause names ID in upper case.
        assertThat(process.buildInsertSql(create)).isEqualTo("create table form_T1(id  varchar2(32),overallvalue clob,"
                + "field_1 varchar2(4000),field_2 varchar2(4000), PRIMARY KEY (ID))");

        // An explicit string size is kept as given; otherwise the widget decides the width:
        // numberInput 20, datepicker 10, textarea 4000, and no widget 50.
        assertThat(process.productAlertColumnStr(List.of(column("DEPT_NAME_ALL", "string", "128", null), column("field_3", null, null, "numberInput"),
                column("field_4", null, null, "datepicker"), column("field_2", null, null, "textarea"), column("field_9", null, null, null))))
                .isEqualTo("DEPT_NAME_ALL varchar2(128),field_3 varchar2(20),field_4 varchar2(10),field_2 varchar2(4000),field_9 varchar2(50)");
    }

    /**
     * type, size and formItemType may each be null, as the cases above pass.
     */
    private static Column column(String name, String type, String size, String formItemType) {
        Column column = new Column();
        column.setName(name);
        column.setType(type);
        column.setSize(size);
        column.setFormItemType(formItemType);
        return column;
    }
}
