package com.sylarix.core.service;

import com.alibaba.fastjson.JSONObject;

/**
 * @description：日志service
 */
public interface LogService {

    /**
     * @description：记录应用的日志
     */
    JSONObject logSave(JSONObject jsonData);
}
