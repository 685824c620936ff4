/*
 * Turns date-like strings into labels for a time bucket (year, month, day, quarter or week),
 * either one key at a time or for a whole collection. Each key is cut to its first ten characters
 * and read by position as yyyy-MM-dd before the chosen rule formats it.
 */
package com.sylarix.core.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class DateConverter {
    public static Collection<String> converterByGroupRule(Collection<String> keys, String groupRule) {
        if (CollUtil.isNotEmpty(keys)) {
            // The LinkedHashSet merges keys that land in the same bucket while keeping first-seen
            // order, so the result can be smaller than the input; null or empty input is returned
            // as given.
            Set<String> newKeys = new LinkedHashSet<>(keys.size());
            keys.forEach((k) -> {
                String newKey = converterByGroupRule(k, groupRule);
                newKeys.add(newKey);
            });
            return newKeys;
        } else {
            return keys;
        }
    }

    public static String converterByGroupRule(String key, String groupRule) {
        if (StrUtil.isEmpty(groupRule)) {
            groupRule = "month";
        }
        // Keeps only the date part, so "2023-05-07 10:00:00" becomes "2023-05-07"; shorter keys
        // are kept whole but still need the positions the chosen rule reads.
        key = key.substring(0,Math.min(key.length(),10));
        return dateReaderHandle(key, groupRule);
    }

    private static String dateReaderHandle(String key, String groupRule) {
        StringBuffer stringBuffer = new StringBuffer();
        // With month, 2023-05-07 gives "2023年05" and with day "2023年05月07日"; a rule matching no
        // case leaves the buffer empty and yields an empty string.
        switch (groupRule) {
            case "year":
                stringBuffer.append(key.substring(0, 4)).append("年");
                break;
            case "month":
                stringBuffer.append(key.substring(0, 4)).append("年").append(key.substring(5, 7));
                break;
            case "day":
                stringBuffer.append(key.substring(0, 4)).append("年").append(key.substring(5, 7)).append("月").append(key.substring(8, 10)).append("日");
                break;
            case "quarter":
                stringBuffer.append(key.substring(0, 4)).append("年");
                String month = key.substring(5, 7);
                Integer monthInt = Integer.parseInt(month);
                // Month 5: 5 % 3 is 2, so 5 / 3 + 1 gives quarter 2; month 6: 6 % 3 is 0, so 6 / 3
                // also gives 2.
                Integer quarterNum = monthInt % 3 == 0 ? monthInt / 3 : monthInt / 3 + 1;
                stringBuffer.append("第").append(quarterNum).append("季度");
                break;
            case "week":
                Integer yearWeek = Integer.parseInt(key.substring(0, 4));
                Integer monthWeek = Integer.parseInt(key.substring(5, 7));
                Date dateTemp = DateUtil.parse(key, "yyyy-MM-dd");
                Integer weekNum = DateUtil.weekOfYear(dateTemp);
                //12月中落在第1周的日期归入下一年
                if (monthWeek == 12 && weekNum == 1) {
                    yearWeek++;
                }
                stringBuffer.append(yearWeek).append("年");
                stringBuffer.append("第").append(weekNum).append("周");
        }
        return stringBuffer.toString();
    }
}
