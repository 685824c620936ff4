/*
 * Rewrites a parsed form-data SELECT in place so that child-form tables named by query criteria
 * are joined in. When the parsed criteria list is null or empty, nothing changes. Otherwise sort
 * columns (or CREATE_TIME when unsorted) are appended to the select list, the select is made
 * DISTINCT and the FROM item is given an alias. Then, for each criterion whose id prefix names a
 * form field, that field's table is added as a comma join aliased by the prefix, and a
 * prefix.prefix_ID = main.ID condition is ANDed into WHERE.
 */
package com.sylarix.visitors;

import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.FlowRead;
import com.sylarix.core.model.FlowWrite;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.QueryCriteriaItem;
import com.sylarix.helper.ChildFormSqlParser;
import com.sylarix.intellisenseform.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.Distinct;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectVisitorAdapter;

import org.springframework.data.domain.Sort;

public class ChildFormSelectVisitor extends SelectVisitorAdapter {
    private final String queryCriteriaItems;
    private final FormDesign formDesign;

    private final Sort sort;

    public ChildFormSelectVisitor(String queryCriteriaItems, FormDesign formDesign, Sort sort) {
        this.queryCriteriaItems = queryCriteriaItems;
        this.formDesign = formDesign;
        this.sort = sort;
    }

    @Override
    public void visit(PlainSelect plainSelect) {
        final List<QueryCriteriaItem> queryCriteriaItemList = ChildFormSqlParser.getChildFormQueryItemList(this.queryCriteriaItems);
        if (queryCriteriaItemList == null || queryCriteriaItemList.isEmpty()) {
            return;
        }
        // Each sort property is compared upper-case against the FlowRead and FlowWrite field
        // names. Only properties that match neither and parse as a bare column are appended, for
        // example "amount" but not "id" if ID is a flow field.
        if (sort.isUnsorted()) {
            plainSelect.getSelectItems().add(new SelectExpressionItem(new Column("CREATE_TIME")));
        } else {
            List<String> allFlowWriteColName = ObjectUtil.getAllFieldNameUpper(FlowWrite.class); // 流程写表
            List<String> allFlowReadColName = ObjectUtil.getAllFieldNameUpper(FlowRead.class); // 流程读表
            sort.stream()
                    .filter(sortItem -> !allFlowReadColName.contains(sortItem.getProperty().toUpperCase(Locale.ROOT)))
                    .filter(sortItem -> !allFlowWriteColName.contains(sortItem.getProperty().toUpperCase(Locale.ROOT)))
                    .map(sortItem -> toColumn(sortItem.getProperty()))
                    .filter(Objects::nonNull)
                    .forEach(column -> plainSelect.getSelectItems().add(new SelectExpressionItem(column)));
        }
        // 设置数据去重
        plainSelect.setDistinct(new Distinct());
        // 为原sql中的formdata表设置别名
        FromItem fromItem = plainSelect.getFromItem();
        // The FORMDATA default gives the join conditions built below a qualifier even when the
        // original query had none.
        if (fromItem.getAlias() == null) {
            fromItem.setAlias(new Alias("FORMDATA", false));
        }
        String mainAlias = fromItem.getAlias().getName();
        // 新增表，即子表
        List<Join> joins = plainSelect.getJoins() == null ? new ArrayList<>() : plainSelect.getJoins();
        List<FormItem> formItemList = FormDesignHelper.getFormItemList(this.formDesign);
        queryCriteriaItemList.forEach(item -> {
            // 获取对应的子表
            String parentItemName = item.getId().split("\\.")[0];
            Optional<FormItem> formItemOptional = formItemList.stream()
                    .filter(formItem -> parentItemName.equals(formItem.getFieldName())).findAny();
            // Criteria whose prefix matches no form field name add no table and no condition.
            if (!formItemOptional.isPresent()){
                return;
            }
            // 若已经存在(集合中查询条件名称与其一致)，则无需添加
            if (joins.stream().anyMatch(join -> join.getRightItem().getAlias() != null
                    && join.getRightItem().getAlias().getName().equals(parentItemName))){
                // Skipping here also prevents a duplicate join condition when several criteria
                // share a prefix.
                return;
            }
            // 添加表查询内容
            Table table = new Table();
            table.setName(formItemOptional.get().getTableName());
            table.setAlias(new Alias(parentItemName, false));
            Join childJoin = new Join();
            // A simple join renders as a comma-separated FROM entry, so the link to the main table
            // comes only from the WHERE condition added next.
            childJoin.setSimple(true);
            childJoin.setRightItem(table);
            joins.add(childJoin);
            // 添加表关联查询条件
            try {
                // With prefix "orders" and main alias FORMDATA this parses "orders.orders_ID =
                // FORMDATA.ID"; the new condition goes to the left of any existing WHERE.
                Expression joinCondition = CCJSqlParserUtil.parseCondExpression(
                        parentItemName + "." + parentItemName + "_ID" + " = " + mainAlias + ".ID"
                );
                plainSelect.setWhere(plainSelect.getWhere() == null
                        ? joinCondition
                        : new AndExpression(joinCondition, plainSelect.getWhere()));
            } catch (JSQLParserException e) {
                // A parse failure aborts the visit unchecked, leaving the select already partly
                // modified.
                throw new RuntimeException(e);
            }

        });
        plainSelect.setJoins(joins);
    }

    /**
     * Returns null for functions, literals or unparsable text, and the caller filters those out.
     */
    private static Column toColumn(String property) {
        try {
            Expression expression = CCJSqlParserUtil.parseExpression(property);
            return expression instanceof Column ? (Column) expression : null;
        } catch (JSQLParserException e) {
            return null;
        }
    }
}
