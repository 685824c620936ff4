/*
 * Builds the flow-button permissions for one form opening. Pages other than pending-work and draft
 * get only a visible print button. Otherwise, each operation of the current flow node becomes a
 * permission named by its id, and it is hidden when the operation is disabled. Ids listed among
 * the special buttons are skipped.
 */
package com.sylarix.form.permissions.collectors;

import com.google.common.collect.Lists;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.constants.PermissionItemNames;
import com.sylarix.form.permissions.constants.SpecialButtons;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * @description:流程按钮的权限收集器
 */
@Component
public class FlowButtonPermissionCollector implements PermissionCollector {

  /**收集权限*/
  @Override
  public List<Permission> collect(final PermissionContext context) {
    /**不是待办页面和草稿页面默认只有打印*/
    if(context.getPageType() != PageType.WAIT_DO && context.getPageType()!= PageType.DRAFT){
      // Done-work and query pages end here, so the node's operations are never read for them.
      return Lists.newArrayList(Permission.visible(PermissionItemNames.BUTTON_NAME_PRINT));
    }
    /**排除专有按钮，其余按钮按节点配置决定是否隐藏*/
    List<String> specialButtonNames = SpecialButtons.getAllFieldNames();
    List<Permission> permissions = context.getCurrentFlowNode().getNodeOperation().stream()
        .filter(nodeOper -> !specialButtonNames.contains(nodeOper.getId()))
        .map(nodeOper -> Permission.builder()
            .name(nodeOper.getId())
            .hidden(!nodeOper.isEnabled())
            .build())
        .collect(Collectors.toList());
    // Pending-work pages keep exactly what the node configures. Only drafts get the save and
    // submit defaults below.
    if(context.getPageType() != PageType.DRAFT) return permissions;
    List<String> permissionNames = permissions.stream()
        .map(Permission::getName)
        .collect(Collectors.toList());
    // A button is added only when its name is absent. A node that lists save as disabled keeps
    // save hidden, while a node with no save entry gets a visible one.
    if(!permissionNames.contains(PermissionItemNames.BUTTON_NAME_SAVE))
      permissions.add(Permission.builder().name(PermissionItemNames.BUTTON_NAME_SAVE).hidden(false).build());
    if(!permissionNames.contains(PermissionItemNames.BUTTON_NAME_SUBMIT))
      permissions.add(Permission.builder().name(PermissionItemNames.BUTTON_NAME_SUBMIT).hidden(false).build());
    return permissions;
  }

}
