/*
 * Mongo document that holds one app's page placement and three separate grant lists, which use the
 * shared User, Dept and Role models rather than id lists.
 */
package com.sylarix.core.model.rescource;

import com.sylarix.core.model.Dept;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.Role;
import com.sylarix.core.model.User;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The published role-management page of an application and who may use it.
 */
@Data
@Document(collection = "roleAuthModel")
public class RoleAuthModel {

    @Id
    private String id;
    private String appId;
    private String resourceId;
    private NavigationPosition navigationPosition;
    private List<User> userList;
    private List<Dept> deptList;
    private List<Role> roleList;

}
