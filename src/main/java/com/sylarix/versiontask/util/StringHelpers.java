/*
 * Returns the first candidate that is not null, empty or whitespace-only, untrimmed, or null if
 * none qualifies.
 */
package com.sylarix.versiontask.util;

import org.springframework.util.StringUtils;

public class StringHelpers {
    public static String getNonEmptyString(String... candidates) {
        for (String item : candidates) {
            if (!StringUtils.isEmpty(item) && !StringUtils.isEmpty(item.trim()))
                return item;
        }
        return null;
    }
}
