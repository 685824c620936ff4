/*
 * Shows the "regainFlow" action only when all three conditions hold, and hides it otherwise: the
 * page is a query page, the form data is marked suspended, and the data's userId field equals the
 * current user.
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
public class RegainFlowPermissionFilter implements PermissionFilter {

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getPageType(), context.getFormData(), context.getUserId())) {
            return Lists.newArrayList(Permission.hidden("regainFlow"));
        }
        return Collections.emptyList();
    }

    /**
     * The action is hidden as soon as any condition fails, checked left to right with
     * short-circuiting. A missing suspend or userId field makes getString return null, which
     * counts as a mismatch and hides the action. On QUERY pages formData and currentUserId must be
     * non-null, because both are dereferenced there.
     */
    public boolean isHidden(PageType pageType, BasicDBObject formData, String currentUserId) {
        // 不是查询页，没有追回按钮
        // 只有已经挂起，才有可能追回
        // 如果不是自己的号源，不能追回
        return pageType != PageType.QUERY
                || !FormDataConstants.FORM_DATA_VALUE_SUSPEND_ISSUSPEND.equals(formData.getString("suspend"))
                || !currentUserId.equals(formData.getString("userId"));
    }

}
