/*
 * Contract for a component that takes a page's permission context and returns the permissions it
 * restricts.
 */
package com.sylarix.form.permissions.filters;

import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.List;

/**
 * 根据 {@link com.sylarix.form.permissions.context.PermissionContext} 对权限进行过滤
 */
public interface PermissionFilter {
    List<Permission> filter(PermissionContext context);
}
