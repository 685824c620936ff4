/*
 * Applies child-form query criteria to a SQL string, and extracts the child-form items and names
 * from the same criteria JSON. parse parses the SQL with JSqlParser, lets ChildFormVisitor walk
 * the statement with the criteria, form design and sort, then prints the statement back out.
 * getChildFormItemName builds on getChildFormQueryItemList.
 */
package com.sylarix.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.model.QueryCriteriaItem;
import com.sylarix.visitors.ChildFormVisitor;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;

public class ChildFormSqlParser {

    public static String parse(String queryCriteriaItems, FormDesign formDesign, String sql, Sort sort) {
        try {

            // Without criteria the SQL is returned unchanged and is never parsed.
            if (StringUtils.isEmpty(queryCriteriaItems)) {
                return sql;
            }

            Statement parse = CCJSqlParserUtil.parse(sql);

            parse.accept(new ChildFormVisitor(queryCriteriaItems, formDesign, sort));
            return parse.toString();
        } catch (JSQLParserException e) {
            // Unparseable SQL surfaces as an unchecked exception that wraps the parser error.
            throw new RuntimeException(e);
        }
    }

    public static List<QueryCriteriaItem> getChildFormQueryItemList(String queryCriteriaItems) {
        // A null or JSON-null input makes Gson return null, which becomes an empty list.
        List<QueryCriteriaItem> items = new Gson().fromJson(queryCriteriaItems, TypeToken.getParameterized(List.class, QueryCriteriaItem.class).getType());
        if (items == null) {
            return Collections.emptyList();
        }
        // Keeps only ids of the form child.field that have a non-empty operator and value.
        return items.stream().filter(item -> item.getId().contains(".")).filter(item -> !StringUtils.isEmpty(item.getOperator())).filter(item -> !StringUtils.isEmpty(item.getValue())).collect(Collectors.toList());
    }

    public static List<String> getChildFormItemName(String queryCriteriaItems){
        List<QueryCriteriaItem> childFormQueryItemList = getChildFormQueryItemList(queryCriteriaItems);
        if (childFormQueryItemList==null || childFormQueryItemList.isEmpty()){
            return Collections.emptyList();
        }
        return childFormQueryItemList.stream().map(queryCriteriaItem -> {
            String id = queryCriteriaItem.getId();
            // Takes the part before the first dot, and duplicates stay; e.g. items.qty and
            // items.price give [items, items].
            return id.split("\\.")[0];
        }).collect(Collectors.toList());
    }

}
