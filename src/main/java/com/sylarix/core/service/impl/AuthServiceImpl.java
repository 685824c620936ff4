/*
 * Checks URL access for a user and department through UiasManager and reduces its JSON reply to a
 * boolean.
 */
package com.sylarix.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.service.AuthService;
import com.sylarix.formflow.manager.UiasManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  权限服务
 */
@Service
public class AuthServiceImpl implements AuthService {

    @Autowired
    private UiasManager uiasManager;

    @Override
    public Boolean authByUrl(String userId, String deptId, String url) {
        JSONObject result = uiasManager.authByUrl(userId, deptId, url);
        // Access is granted only when the reply has a status whose string form is "1". A missing
        // key or any other status, such as "0", gives false.
        if (result.containsKey("status") && "1".equals(result.getString("status"))) {
            return true;
        }
        return false;
    }

}
