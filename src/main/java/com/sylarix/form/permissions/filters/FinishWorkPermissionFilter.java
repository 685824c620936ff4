/*
 * Hides the "end" action on draft pages; every other page type gets no restriction from this
 * filter.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.Lists;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FinishWorkPermissionFilter implements PermissionFilter {

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getPageType())) {
            return Lists.newArrayList(Permission.hidden("end"));
        }
        return Collections.emptyList();
    }

    /**
     * Only the DRAFT page type returns true, so a null page type leaves the action visible.
     */
    public boolean isHidden(PageType pageType) {
        return pageType == PageType.DRAFT;
    }

}
