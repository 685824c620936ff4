/*
 * Holds five boolean permission flags as a Lombok data object, with factories that build the
 * all-granted and all-denied sets.
 */
package com.sylarix.core.model;

import lombok.Data;

/**
 * @ClassName PermissionValue
 * @Description 权限值类
 */

@Data
public class PermissionValue {
    private boolean submit;//填报权
    private boolean manageSelf;//修改，撤回，删除自己
    private boolean manageAll;//修改，撤回，删除所有
    private boolean manageDept;//修改，撤回，删除部门
    private boolean view;//查询

    /**
     * Sets all five flags to true, granting every permission.
     */
    public static PermissionValue allTrue() {
        PermissionValue alltruePermissionValue = new PermissionValue();
        alltruePermissionValue.setSubmit(true);
        alltruePermissionValue.setManageSelf(true);

        alltruePermissionValue.setManageAll(true);
        alltruePermissionValue.setView(true);
        alltruePermissionValue.setManageDept(true);
        return alltruePermissionValue;
    }

    /**
     * Primitive booleans already default to false, so this matches a new instance; the explicit
     * setters keep it in step with allTrue.
     */
    public static PermissionValue allFalse() {
        PermissionValue alltruePermissionValue = new PermissionValue();
        alltruePermissionValue.setSubmit(false);
        alltruePermissionValue.setManageSelf(false);

        alltruePermissionValue.setManageAll(false);
        alltruePermissionValue.setView(false);
        alltruePermissionValue.setManageDept(false);
        return alltruePermissionValue;
    }
}
