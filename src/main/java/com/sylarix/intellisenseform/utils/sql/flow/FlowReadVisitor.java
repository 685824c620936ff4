/*
 * Redirects DELETE, UPDATE and INSERT statements on FLOW_READ or FLOW_WRITE to their SINOFORM_
 * names. For INSERT it also hands the values list to FlowColumnValueVisitor to keep only the given
 * flow columns.
 */
package com.sylarix.intellisenseform.utils.sql.flow;

import java.util.List;
import java.util.Locale;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.StatementVisitorAdapter;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

public class FlowReadVisitor extends StatementVisitorAdapter {
    private List<String> flowColumnNames;

    public FlowReadVisitor(List<String> flowColumnNames) {
        this.flowColumnNames = flowColumnNames;
    }

    @Override
    public void visit(Delete delete) {
        changeTableName(delete.getTable());
    }

    @Override
    public void visit(Update update) {
        changeTableName(update.getTable());
    }

    @Override
    public void visit(Insert insert) {
        changeTableName(insert.getTable());
        // The table is renamed before the values list is pruned, and both changes go into the same
        // Insert object.
        insert.getItemsList().accept(new FlowColumnValueVisitor(insert, flowColumnNames));
    }

    public void changeTableName(Table table) {
        // Matching ignores case, while the replacement name is always the fixed upper-case form.
        if ("FLOW_READ".equals(table.getName().toUpperCase(Locale.ROOT))) {
            table.setName("SINOFORM_FLOW_READ");
        }
        if ("FLOW_WRITE".equals(table.getName().toUpperCase(Locale.ROOT))) {
            table.setName("SINOFORM_FLOW_WRITE");
        }
    }
}
