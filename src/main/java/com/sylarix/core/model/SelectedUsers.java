/*
 * Lombok-backed holder for four string lists, plus a standalone main demo that flattens a
 * key-to-list map into one list in key order.
 */
package com.sylarix.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class SelectedUsers {

    private List<String> ids;
    private List<String> titles;
    private List<String> deptNames;
    private List<String> deptIds;

    public static void main(String[] args) {
        List<String> keys = new ArrayList<String>() {{
            add("a");
            add("b");
            add("c");
        }};
        Map<String, List<String>> valuesByKey = new HashMap<>();
        valuesByKey.put("a", new ArrayList<String>() {{
            add("aa");
            add("ab");
            add("ac");
        }});
        valuesByKey.put("b", new ArrayList<String>() {{
            add("ba");
            add("bb");
            add("bc");
        }});
        valuesByKey.put("c", new ArrayList<String>() {{
            add("ca");
            add("cb");
            add("cc");
        }});

        // Each key's list is streamed in turn, giving [aa, ab, ac, ba, bb, bc, ca, cb, cc]; a key
        // absent from the map makes get return null and throws NullPointerException.
        List<String> collect = keys.stream()
                .flatMap(str -> valuesByKey.get(str).stream())
                .collect(Collectors.toList());

        System.out.println(collect);
    }
}
