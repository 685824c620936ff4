/*
 * Returns the same four visible entries (resume, suspend, take-back and the send-back record
 * panel) whatever the page or node. The permission filters can then add a hiding entry for any of
 * them.
 */
package com.sylarix.form.permissions.collectors;

import com.google.common.collect.Lists;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.constants.PermissionItemNames;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * @description:额外开放的流程和表单按钮权限收集器
 */
@Component
public class OpenButtonPermissionCollector implements PermissionCollector {

  @Override
  public List<Permission> collect(final PermissionContext context) {
    /**额外开放的流程和表单按钮的权限*/
    return Lists.newArrayList(Permission.visible(PermissionItemNames.BUTTON_NAME_RESUME),
        Permission.visible(PermissionItemNames.BUTTON_NAME_SUSPEND),
        Permission.visible(PermissionItemNames.BUTTON_NAME_TAKEBACK),
        Permission.visible(PermissionItemNames.PANEL_SEND_BACK_RECORD));
  }

}
