/*
 * Three independent lists of the shared User, Dept and Role models; the class holds them without
 * checking which ones are filled.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 流程节点候选人设置：用户、部门、角色三选一，按此顺序取第一个非空的
 */
@Data
public class Candidate {
    @ApiModelProperty("候选用户")
    private List<User> users;

    @ApiModelProperty("候选部门")
    private List<Dept> depts;

    @ApiModelProperty("候选角色")
    private List<Role> roles;
}
