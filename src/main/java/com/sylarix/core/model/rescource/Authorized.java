package com.sylarix.core.model.rescource;

import java.util.List;

import lombok.Data;

/**
 * Who a resource role is granted to, in the shape the resource centre takes.
 */
@Data
public class Authorized {

    private List<AuthorizedUser> user;
    private List<String> deptId;
    private List<String> roleId;
    private List<DeptRoleItem> deptRole;

}
