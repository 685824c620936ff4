package com.sylarix.core.model.rescource;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One grant: a user (with the dept it was picked in), a dept, or a role (limited to deptId when
 * that is set).
 */
@Data
@NoArgsConstructor
public class FormPermissionItem {

    private String type; // user ; dept ; role
    private String id;
    private String deptId;
    private String name;

    public FormPermissionItem(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public FormPermissionItem(String type, String id, String deptId) {
        this.type = type;
        this.id = id;
        this.deptId = deptId;
    }

    public boolean isUserType() {
        return "user".equals(type);
    }

    public boolean isDeptType() {
        return "dept".equals(type);
    }

    public boolean isRoleType() {
        return "role".equals(type);
    }
}
