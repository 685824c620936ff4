/*
 * Entry point for a parsed statement. A Select has its body handed to ChildFormSelectVisitor with
 * the same criteria string, form design and sort, while other statement kinds reach the adapter's
 * empty handlers.
 */
package com.sylarix.visitors;

import com.sylarix.core.model.FormDesign;

import net.sf.jsqlparser.statement.StatementVisitorAdapter;
import net.sf.jsqlparser.statement.select.Select;

import org.springframework.data.domain.Sort;

public class ChildFormVisitor extends StatementVisitorAdapter  {
    private final String queryCriteriaItems;
    private final FormDesign formDesign;

    private final Sort sort;

    public ChildFormVisitor(String queryCriteriaItems, FormDesign formDesign, Sort sort) {
        this.queryCriteriaItems = queryCriteriaItems;
        this.formDesign = formDesign;
        this.sort = sort;
    }

    @Override
    public void visit(Select select) {
        // A new select visitor per statement keeps no state between visits.
        select.getSelectBody().accept(new ChildFormSelectVisitor(this.queryCriteriaItems, this.formDesign, this.sort));
    }
}
