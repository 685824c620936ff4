/*
 * Login request body holding a username and a password.
 */
package com.sylarix.bff;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 登录参数
 */
@Data
public class LoginAO {
    @ApiModelProperty("用户名")
    private String username;
    @ApiModelProperty("密码")
    private String password;
}
