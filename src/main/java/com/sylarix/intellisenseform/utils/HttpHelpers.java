package com.sylarix.intellisenseform.utils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * HTTP 相关工具类
 */
public class HttpHelpers {

    /**
     * 给请求参数中的 JSON 值编码
     *
     * @param object JSON 请求对象
     * @return JSON 数据的编码字符串
     */
    public static String encodeJSONValueInRequestParams(Object object) {
        // Serializes with fastjson first, then percent-encodes the whole JSON text as UTF-8 so it
        // fits in one query parameter value.
        String json = JSON.toJSONString(object);
        try {
            return URLEncoder.encode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so callers need no checked exception; every JVM supports UTF-8.
            throw new RuntimeException(e);
        }
    }

}
