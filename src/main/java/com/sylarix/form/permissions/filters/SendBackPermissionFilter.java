/*
 * Hides the "back" action when the current flow node's done type equals FlowNode.DONETYPE_ALLDO.
 * The context must supply a current flow node, because its done type is read on every call.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.Lists;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SendBackPermissionFilter implements PermissionFilter {

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getCurrentFlowNode().getDoneType())) {
            return Lists.newArrayList(Permission.hidden("back"));
        }
        return Collections.emptyList();
    }

    /**
     * Calling equals on the constant means a null done type returns false and keeps the action
     * visible.
     */
    public boolean isHidden(String doneType) {
        // 办理类型为 5 的节点不能退回
        return FlowNode.DONETYPE_ALLDO.equals(doneType);
    }

}
