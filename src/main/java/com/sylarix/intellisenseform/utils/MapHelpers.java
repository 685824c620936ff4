/*
 * Parses the toString form of maps, such as {a=1, b=null}, and of lists of such maps back into
 * string maps. The list parser checks the bracketed shape first. It then hands each brace group to
 * the single-map parser, which checks the whole map shape before pulling out the key/value pairs.
 */
package com.sylarix.intellisenseform.utils;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map 等常用数据结构工具类
 */
public class MapHelpers {
    private static final Logger log = LoggerFactory.getLogger(MapHelpers.class);
    public static final Pattern LIST_REGEXP = Pattern.compile("\\[[^\\[\\]]+]"); //[.*]
    /**
     * At least one key=value pair is required, so an empty {} never matches.
     */
    public static final Pattern MAP_REGEXP = Pattern.compile("\\{(([^=,{}]+)=([^=,{}]*)(, )*)+}"); //{...=...[, ...=...]}
    public static final Pattern MAP_KEY_VALUE_REGEXP = Pattern.compile("([^{}=,]+)=([^,{}]*),* *"); // (.*)=(.*)[,]*
    public static final String NULL_LITERAL = "null";

    /**
     * 解析字典
     *
     * @param content 字典的字符串形式
     * @return 字典
     */
    public static Map<String, String> parse(String content) {
        Map<String, String> result = Maps.newHashMap();
        if (content == null) {
            return result;
        }

        // Content that is not wholly in map form gives an empty map. For {a=1, b=null} the pairs
        // yield a→"1" and b→"". A repeated key keeps its last value.
        if (MAP_REGEXP.matcher(content).matches()) {
            Matcher matcher = MAP_KEY_VALUE_REGEXP.matcher(content);
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                result.put(key, NULL_LITERAL.equals(value) ? "" : value);
            }
        }

        return result;
    }

    /**
     * 解析字典列表
     *
     * @param content 字典列表的字符串形式
     * @return 字典列表
     */
    public static List<Map<String, String>> parseListMap(String content) {
        List<Map<String, String>> result = new ArrayList<>();
        if (content == null) {
            return result;
        }

        // The content must be one bracket pair with no nested brackets and some content inside, so
        // [] or a nested list yields an empty result.
        if (!LIST_REGEXP.matcher(content).matches()) {
            return result;
        }

        Matcher matcher = MAP_REGEXP.matcher(content);
        while (matcher.find()) {
            result.add(parse(matcher.group()));
        }

        return result;
    }

}
