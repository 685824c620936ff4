package com.sylarix.core.service;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.formflow.vo.LoginUserVO;

/**
 * @description：日志service
 */
public interface LogService {

    /**
     * @description：记录应用的日志
     */
    JSONObject logSave(JSONObject jsonData);

    /**
     * @description：根据单点登录票据获取当前登录用户
     */
    LoginUserVO getLoginUserV0(String ssoId);
}
