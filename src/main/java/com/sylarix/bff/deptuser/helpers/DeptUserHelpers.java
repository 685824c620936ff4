/*
 * Static helpers that pull user ids out of raw SQL insert text and merge string collections stored
 * under keys of a Mongo BasicDBObject.
 */
package com.sylarix.bff.deptuser.helpers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mongodb.BasicDBObject;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class DeptUserHelpers {

    /**
     * Drops everything up to the first values (, a closing ) or );, and every space, splits on
     * commas outside single quotes, and returns field 19 unquoted; values ('a','b, c') yields 'a'
     * and 'b,c'.
     */
    private static String getUserIdFromFlowWriteSql(String flowWriteSql) {
        String[] values = flowWriteSql
                .replaceAll(".+?values *\\(", "")
                .replaceAll("\\);?$", "")
                .replaceAll(" +", "")
                .split(",(?=(?:[^']*'[^']*')*[^']*$)");

        return values[18] != null ? values[18].replaceAll("'", "") : null;
    }

    public static Collection<String> getUserIdsFromManyFlowWriteSqls(Collection<String> flowWriteSqls) {
        // Each statement is lowercased and only inserts are kept, so ids come back lowercased, one
        // per insert.
        return flowWriteSqls.stream().map(String::toLowerCase).filter(item -> item.startsWith("insert")).map(DeptUserHelpers::getUserIdFromFlowWriteSql).collect(Collectors.toList());
    }

    public static Collection<String> getStringListFromBasicDBObject(BasicDBObject data, String key) {
        Object value = data.get(key);
        return value != null ? (Collection<String>) value : Lists.newArrayList();
    }

    public static void addStringSetToBasicDBObject(BasicDBObject data, String key, Collection<String> newItems) {
        // The HashSet drops duplicates and loses order, and the stored value becomes a Set.
        Set<String> items = Sets.newHashSet(getStringListFromBasicDBObject(data, key));
        items.addAll(newItems);

        data.put(key, items);
    }

}
