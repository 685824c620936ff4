package com.sylarix.form.user.service;

import com.sylarix.formflow.vo.LoginUserVO;

/**
 * 登录用户服务接口，优先从本地缓存获取登录用户上下文信息
 */
public interface LoginUserService {

    /**
     * 从本地缓存获取同登录用户信息
     *
     * @param userId 用户id
     * @return LoginUserVO 登录用户
     */
    LoginUserVO getLoginUser(String userId);

    /**
     * 获取登陆用户，同上，根据指定部门去匹配
     */
    LoginUserVO getLoginUser(String userId, String deptId);
}
