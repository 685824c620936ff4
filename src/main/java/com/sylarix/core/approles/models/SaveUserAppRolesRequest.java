/*
 * Plain holder for a role-grant request: user, department, app and author ids plus role ids;
 * Lombok @Data generates accessors.
 */
package com.sylarix.core.approles.models;

import java.util.List;

import lombok.Data;

/**
 * 用户在应用中的角色授权请求：roleIds 为授予的角色，应用中其余角色取消授权
 */
@Data
public class SaveUserAppRolesRequest {

    private String userId;
    private String deptId;
    private List<String> roleIds;
    private String appId;
    private String pkdeptid;
    private String authorId;

}
