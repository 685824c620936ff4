/*
 * Holds the dplvId, role name, role ID and deptid used for a role-name uniqueness check, with
 * getters, setters and value-based equality. equals and hashCode both use all four fields and
 * treat two nulls as equal, so two requests with the same field values behave as the same map key
 * or set entry.
 */
package com.sylarix.bff.model;

/**
 * 角色唯一一致性验证实体
 */
public class CheckRoleNameRequest {

    private String dplvId;
    private String roleName;
    private String roleId;
    private String deptid;

    public String getDplvId() {
        return dplvId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDplvId(String dplvId) {
        this.dplvId = dplvId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CheckRoleNameRequest)) return false;
        final CheckRoleNameRequest other = (CheckRoleNameRequest) o;
        // canEqual lets a subclass that overrides it refuse equality with this class, which keeps
        // equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$dplvId = this.getDplvId();
        final Object other$dplvId = other.getDplvId();
        // Null-safe field comparison: two nulls match, but a null and a non-null value do not.
        if (this$dplvId == null ? other$dplvId != null : !this$dplvId.equals(other$dplvId))
            return false;
        final Object this$roleName = this.getRoleName();
        final Object other$roleName = other.getRoleName();
        if (this$roleName == null ? other$roleName != null : !this$roleName.equals(other$roleName))
            return false;
        final Object this$roleId = this.getRoleId();
        final Object other$roleId = other.getRoleId();
        if (this$roleId == null ? other$roleId != null : !this$roleId.equals(other$roleId))
            return false;
        final Object this$deptid = this.getDeptid();
        final Object other$deptid = other.getDeptid();
        if (this$deptid == null ? other$deptid != null : !this$deptid.equals(other$deptid))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CheckRoleNameRequest;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result times 59 plus its hash, with 43 used for a null field;
        // with all four fields null the result is ((((1*59+43)*59+43)*59+43)*59+43) = 21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $dplvId = this.getDplvId();
        result = result * PRIME + ($dplvId == null ? 43 : $dplvId.hashCode());
        final Object $roleName = this.getRoleName();
        result = result * PRIME + ($roleName == null ? 43 : $roleName.hashCode());
        final Object $roleId = this.getRoleId();
        result = result * PRIME + ($roleId == null ? 43 : $roleId.hashCode());
        final Object $deptid = this.getDeptid();
        result = result * PRIME + ($deptid == null ? 43 : $deptid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes every field, and a null field prints as "null".
        return "CheckRoleNameRequest(dplvId=" + this.getDplvId() + ", roleName=" + this.getRoleName() + ", roleId=" + this.getRoleId() + ", deptid=" + this.getDeptid() + ")";
    }
}
