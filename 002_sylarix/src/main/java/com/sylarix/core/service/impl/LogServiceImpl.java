package com.sylarix.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.service.LogService;
import com.sylarix.formflow.manager.UiasManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Passes log entries straight to UIAS and returns its reply unchanged.
 */
@Service
public class LogServiceImpl implements LogService {

    @Autowired
    private UiasManager uiasManager;
    @Override
    public JSONObject logSave(JSONObject json){
        JSONObject result = uiasManager.logSave(json);
        return result;
    }
}
