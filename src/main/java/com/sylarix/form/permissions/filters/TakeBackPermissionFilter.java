/*
 * Hides the "takeback" action everywhere except on DONE_WORK pages where the workflow manager
 * reports that the work item can be cancelled.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.Lists;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;
import com.sylarix.formflow.manager.WorkFlowManager;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TakeBackPermissionFilter implements PermissionFilter {

    private final WorkFlowManager workFlowManager;

    public TakeBackPermissionFilter(WorkFlowManager workFlowManager) {
        this.workFlowManager = workFlowManager;
    }

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getWorkItemId(), context.getPageType())) {
            return Lists.newArrayList(Permission.hidden("takeback"));
        }
        return Collections.emptyList();
    }

    /**
     * The page type is tested first, so the workflow manager is only queried for DONE_WORK pages.
     * There, canCancel returning false hides the action; for example, a DONE_WORK page whose item
     * cannot be cancelled gets takeback hidden.
     */
    public boolean isHidden(String workItemId, PageType pageType) {
        // 不是已办任务的详细页没有按钮
        // 工作流不允许撤回时，不能追回
        return pageType != PageType.DONE_WORK
                || !workFlowManager.canCancel(workItemId);
    }

}
