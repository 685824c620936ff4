/*
 * Reads a JSON array under a key as a list of strings, and returns an immutable empty list rather
 * than null when there is nothing to read.
 */
package com.sylarix.intellisenseform.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * JSON 相关工具类
 */
public class JSONHelpers {

    /**
     * 获取 JSONObject 中的字符串列表数据
     *
     * @param jsonObject JSON 对象
     * @param key        需要处理的键(Key)
     * @return 返回字符串列表
     */
    public static List<String> getStringArray(JSONObject jsonObject, String key) {
        if (jsonObject.containsKey(key)) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            // This covers a key that is present but maps to null. Here and with a missing key,
            // callers get the same empty list.
            if (jsonArray == null) {
                return Collections.emptyList();
            }
            return jsonArray.toJavaList(String.class);
        }
        return Collections.emptyList();
    }

}
