/*
 * Stores one MongoDB record linking a user to a business role in an app, with the user's name and
 * department kept beside it.
 */
package com.sylarix.data.model;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 用户的业务角色授权
 */
@Data
@Document(collection = "roleAuthorization")
public class RoleAuthorization {

    @Id
    private String id;

    private String roleId;

    private String appId;

    private String userId;

    private String userName;

    private String deptName;
}
