/*
 * Besides forwarding log entries, login users are resolved from an SSO ticket. getLoginUserV0
 * posts the ticket as the form parameter "ticket" to ssoService plus "/ticket/authTicket". It
 * throws FormException when the reply's error flag is true, and otherwise loads the user through
 * LoginUserService by the userid inside the reply's user object.
 */
package com.sylarix.core.service.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.service.LogService;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.manager.UiasManager;
import com.sylarix.formflow.vo.LoginUserVO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Passes log entries straight to UIAS and returns its reply unchanged.
 */
@Service
public class LogServiceImpl implements LogService {

    @Autowired
    private UiasManager uiasManager;

    @Autowired
    private LoginUserService loginUserService;

    /**
     * Empty when the property is absent. It is prefixed to the ticket path as is, with no
     * separator added.
     */
    @Value("${sso.ssoService:}")
    private String ssoService;
    @Override
    public JSONObject logSave(JSONObject json){
        JSONObject result = uiasManager.logSave(json);
        return result;
    }

    @Override
    public LoginUserVO getLoginUserV0(String ssoId) {
        Map<String, Object> param = new HashMap<>();
        param.put("ticket", ssoId);
        JSONObject userObject = JSONObject.parseObject(HttpUtil.post(ssoService + "/ticket/authTicket", param));
        if (userObject.getBoolean("error")) {
            throw new FormException("ticket 获取用户信息失败");
        }
        return loginUserService.getLoginUser(userObject.getJSONObject("user").getString("userid"));
    }
}
