/*
 * Hides the "print" action on draft pages unless the application configuration enables the draft
 * print button. The flag is read from the injected configuration on every call rather than kept in
 * this filter.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.Lists;
import com.sylarix.config.AppConfig;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PrintPermissionFilter implements PermissionFilter {

    private final AppConfig appConfig;

    public PrintPermissionFilter(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getPageType())) {
            return Lists.newArrayList(Permission.hidden("print"));
        }
        return Collections.emptyList();
    }

    public boolean isHidden(PageType pageType) {
        // Both parts must hold: the page is DRAFT and the flag is false. For example, a DRAFT page
        // with the flag true returns false, so print stays available; a QUERY page returns false
        // whatever the flag is.
        return pageType == PageType.DRAFT && !appConfig.isDraftPrintButton();
    }

}
