/*
 * Hides the "sendBackRecord" action on drafts and whenever the send-back service finds no record
 * for this form, document id and user. Unlike the other filters here, its non-empty result is
 * immutable, so callers must not add to it.
 */
package com.sylarix.form.permissions.filters;

import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.Permission;
import com.sylarix.form.flow.sendback.service.SendBackService;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SendBackRecordPermissionFilter implements PermissionFilter {

    private final SendBackService sendBackService;

    public SendBackRecordPermissionFilter(SendBackService sendBackService) {
        this.sendBackService = sendBackService;
    }

    @Override
    public List<Permission> filter(PermissionContext context) {
        if (isHidden(context.getPageType(), context.getFormDesign(), context.getFormData(), context.getUserId())) {
            return ImmutableList.of(Permission.hidden("sendBackRecord"));
        }
        return Collections.emptyList();
    }

    /**
     * The DRAFT test comes first, so drafts skip the service lookup entirely. For other pages the
     * lookup uses the data's id field, and any non-empty result keeps the action visible.
     */
    public boolean isHidden(PageType pageType, FormDesign formDesign, BasicDBObject data, String currentUserId) {
        // 草稿或没有被退回过，没有按钮
        return pageType == PageType.DRAFT
                || sendBackService.findSendBackRecord(formDesign, data.getString("id"), currentUserId).isEmpty();
    }

}
