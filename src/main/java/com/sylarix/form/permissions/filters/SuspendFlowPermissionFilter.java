/*
 * Decides whether the "cancelBack" permission is shown, using the page type and the form data. It
 * stays visible only on a page that is neither draft nor query, for a record that is not
 * suspended, that belongs to the current user, and whose status text differs from the fixed
 * completed value.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;
import com.sylarix.intellisenseform.utils.constants.FormDataConstants;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SuspendFlowPermissionFilter implements PermissionFilter {

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getFormData(), context.getUserId(), context.getPageType())) {
            return Lists.newArrayList(Permission.hidden("cancelBack"));
        }
        return Collections.emptyList();
    }

    /**
     * Any single true condition hides the action. For example, an unsuspended record owned by the
     * user on a QUERY page is hidden by the second test before the form data is read. userId must
     * be non-null once the page checks pass.
     */
    public boolean isHidden(BasicDBObject formData,
                            String userId,
                            PageType pageType) {
        // 草稿不能挂起
        // 在查询页，不能挂起
        // 已挂起，不能再挂起
        // 如果不是自己的号源，不能挂起
        // 流程已办结（写死的），不能挂起
        return pageType == PageType.DRAFT
                || pageType == PageType.QUERY
                || FormDataConstants.FORM_DATA_VALUE_SUSPEND_ISSUSPEND.equals(formData.getString("suspend"))
                || !userId.equals(formData.getString("userId"))
                || "已办结".equals(formData.getString("status"));
    }

}
