/*
 * Hides the "sendBackDraft" action on nodes whose done type is FlowNode.DONETYPE_ALLDO, using the
 * same test as the send-back filter. The context must provide a current flow node.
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
public class SendBackToDraftPermissionFilter implements PermissionFilter {

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getCurrentFlowNode().getDoneType())) {
            return Lists.newArrayList(Permission.hidden("sendBackDraft"));
        }
        return Collections.emptyList();
    }

    /**
     * Calling equals on the constant makes a null done type return false, which leaves the action
     * visible.
     */
    public boolean isHidden(String doneType) {
        // 办理类型为 5 的节点不能退回草稿箱
        return FlowNode.DONETYPE_ALLDO.equals(doneType);
    }

}
