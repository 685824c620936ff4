package com.sylarix.form.permissions.collectors;

import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.List;

/**
 * @description:权限收集器接口
 */
public interface PermissionCollector {

  /**
   * 表单打开时需要收集哪些权限
   * @param context {@link PermissionContext}
   * @return java.util.List<com.sylarix.core.model.Permission>
   */
  List<Permission> collect(final PermissionContext context);

}
