/*
 * Exercises Permissions and its collectors and filters against one fixed flow node, NODE, and
 * three form items. context() builds a PermissionContext whose record data carries the owner, the
 * suspend flag and the status. Each case therefore varies only the page type, the viewing user,
 * the owner, the suspend value and the status. names() flattens each Permission into one string,
 * so whole lists can be compared in order. Filters are checked by how much they return: the cases
 * the comments allow get an empty list, and the others get one entry.
 */
package com.sylarix.form.permissions.core;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.sylarix.config.AppConfig;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.collectors.FlowButtonPermissionCollector;
import com.sylarix.form.permissions.collectors.FormItemPermissionCollector;
import com.sylarix.form.permissions.collectors.OpenButtonPermissionCollector;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;
import com.sylarix.form.permissions.filters.FinishWorkPermissionFilter;
import com.sylarix.form.permissions.filters.PrintPermissionFilter;
import com.sylarix.form.permissions.filters.RegainFlowPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackRecordPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackToDraftPermissionFilter;
import com.sylarix.form.permissions.filters.SuspendFlowPermissionFilter;
import com.sylarix.form.permissions.filters.TakeBackPermissionFilter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Which buttons and form items a user gets in the draft, todo, done and query views.
 */
class PermissionsTest {

    /**
     * NODE's fieldsAuth covers field_1 and field_2 only, so field_3 has no setting of its own and
     * keeps its defaults in the views that can be edited.
     */
    private static final List<FormItem> ITEMS = List.of(item("field_1"), item("field_2"), item("field_3"));

    /** A node whose save is switched off, with take back among its operations and a send-back rule. */
    private static final FlowNode NODE = new Gson().fromJson("{\"id\":\"n1\",\"doneType\":\"5\","
            + "\"nodeOperation\":[{\"id\":\"save\",\"enabled\":false},{\"id\":\"takeback\",\"enabled\":true},"
            + "{\"id\":\"end\",\"enabled\":true},{\"id\":\"back\",\"enabled\":true}],"
            + "\"fieldsAuth\":{\"field_1\":{\"readOnly\":true,\"hidden\":false},\"field_2\":{\"readOnly\":false,\"hidden\":true}}}", FlowNode.class);

    /**
     * The full Permissions pipeline is assembled once here, for the draft view, and the whole
     * ordered result is compared.
     */
    @Test
    void draftOffersSaveAndSendButNeverEndAndPrintOnlyWhenConfigured() {
        AppConfig appConfig = new AppConfig();
        // Switching the draft print button off is what makes print come out as "print hidden" in
        // the draft list.
        appConfig.setDraftPrintButton(false);
        // the draft view needs neither the engine nor the send-back records
        Permissions permissions = new Permissions(new FlowButtonPermissionCollector(), new FormItemPermissionCollector(),
                new OpenButtonPermissionCollector(), new FinishWorkPermissionFilter(), new PrintPermissionFilter(appConfig),
                new RegainFlowPermissionFilter(), new SendBackPermissionFilter(), new SendBackRecordPermissionFilter(null),
                new SendBackToDraftPermissionFilter(), new SuspendFlowPermissionFilter(), new TakeBackPermissionFilter(null), null);

        // Flow buttons come first: save is hidden because NODE disables it, and submit is added.
        // The three items follow with NODE's field flags. After them comes one entry per filter,
        // in the same order as the filters passed to the constructor. End is hidden here even
        // though NODE enables it.
        assertThat(names(permissions.getPermission(context(PageType.DRAFT, "u1", "u1", null, null)))).containsExactly(
                "save hidden", "submit", "field_1 ro", "field_2 hidden", "field_3", "end hidden", "print hidden", "regainFlow hidden",
                "back hidden", "sendBackRecord hidden", "sendBackDraft hidden", "cancelBack hidden", "takeback hidden");
    }

    @Test
    void buttonsOfTheOtherViews() {
        FlowButtonPermissionCollector buttons = new FlowButtonPermissionCollector();
        // In the to-do view the buttons come from NODE's operations: save (hidden, being
        // disabled), end and back. Takeback, though enabled, is not among them. The done and query
        // views give only print, whatever the node says.
        assertThat(names(buttons.collect(context(PageType.WAIT_DO, "u1", "u1", null, null)))).containsExactly("save hidden", "end", "back");
        assertThat(names(buttons.collect(context(PageType.DONE_WORK, "u1", "u1", null, null)))).containsExactly("print");
        assertThat(names(buttons.collect(context(PageType.QUERY, "u1", "u1", null, null)))).containsExactly("print");

        // resume: only the owner, on the query view, of a suspended record
        RegainFlowPermissionFilter regain = new RegainFlowPermissionFilter();
        // The owner u1 of a record with suspend "1" in the query view gets nothing back, so resume
        // stays. A different user gets one entry, and so does the owner in the done view.
        assertThat(regain.filter(context(PageType.QUERY, "u1", "u1", "1", "流转中"))).isEmpty();
        assertThat(regain.filter(context(PageType.QUERY, "u2", "u1", "1", "流转中"))).hasSize(1);
        assertThat(regain.filter(context(PageType.DONE_WORK, "u1", "u1", "1", "流转中"))).hasSize(1);
        // suspend: only the owner, in the todo or done view, of a running record not yet suspended
        SuspendFlowPermissionFilter suspend = new SuspendFlowPermissionFilter();
        // The owner of a running, unsuspended record gets an empty result in the done and to-do
        // views. Another user, a suspend of "1", the status 已办结 or the query view each give one
        // entry.
        assertThat(suspend.filter(context(PageType.DONE_WORK, "u1", "u1", null, "流转中"))).isEmpty();
        assertThat(suspend.filter(context(PageType.WAIT_DO, "u1", "u1", null, "流转中"))).isEmpty();
        assertThat(suspend.filter(context(PageType.WAIT_DO, "u2", "u1", null, "流转中"))).hasSize(1);
        assertThat(suspend.filter(context(PageType.WAIT_DO, "u1", "u1", "1", "流转中"))).hasSize(1);
        assertThat(suspend.filter(context(PageType.DONE_WORK, "u1", "u1", null, "已办结"))).hasSize(1);
        assertThat(suspend.filter(context(PageType.QUERY, "u1", "u1", null, "流转中"))).hasSize(1);
        // take back is asked of the engine only in the done view
        assertThat(new TakeBackPermissionFilter(null).filter(context(PageType.WAIT_DO, "u1", "u1", null, "流转中"))).hasSize(1);
        // nodes everyone must handle cannot send back
        assertThat(names(new SendBackPermissionFilter().filter(context(PageType.WAIT_DO, "u1", "u1", null, null)))).containsExactly("back hidden");
        // SendBackToDraftPermissionFilter hides its button for NODE as well, just as the send-back
        // filter above does.
        assertThat(names(new SendBackToDraftPermissionFilter().filter(context(PageType.WAIT_DO, "u1", "u1", null, null))))
                .containsExactly("sendBackDraft hidden");
        // In the to-do view FinishWorkPermissionFilter adds nothing for NODE, where the end
        // operation is enabled.
        assertThat(new FinishWorkPermissionFilter().filter(context(PageType.WAIT_DO, "u1", "u1", null, null))).isEmpty();
    }

    @Test
    void formItemsFollowTheNodeOnlyWhereTheyMayBeEdited() {
        FormItemPermissionCollector items = new FormItemPermissionCollector();
        // The to-do view applies NODE's fieldsAuth as it stands, even though viewer u1 is not
        // owner u2. field_1 is read-only, field_2 is hidden and field_3 is untouched.
        assertThat(names(items.collect(context(PageType.WAIT_DO, "u1", "u2", null, null)))).containsExactly("field_1 ro", "field_2 hidden", "field_3");
        // The done and query views make every item read-only, on top of NODE's hidden flag;
        // field_2 keeps its hidden flag as well.
        assertThat(names(items.collect(context(PageType.DONE_WORK, "u1", "u1", null, null))))
                .containsExactly("field_1 ro", "field_2 ro hidden", "field_3 ro");
        assertThat(names(items.collect(context(PageType.QUERY, "u1", "u1", null, null))))
                .containsExactly("field_1 ro", "field_2 ro hidden", "field_3 ro");
        // the owner of a suspended record edits it from the query view
        assertThat(names(items.collect(context(PageType.QUERY, "u1", "u1", "1", null)))).containsExactly("field_1 ro", "field_2 hidden", "field_3");
        // A suspended record opened by someone other than its owner, u2 here, stays read-only in
        // the query view.
        assertThat(names(items.collect(context(PageType.QUERY, "u2", "u1", "1", null)))).containsExactly("field_1 ro", "field_2 ro hidden", "field_3 ro");
        // a node without field settings gives no item permissions
        FlowNode plain = new Gson().fromJson("{\"id\":\"n2\"}", FlowNode.class);
        // The context is built directly, with empty record data and no work item id, and the node
        // has no fieldsAuth at all.
        assertThat(items.collect(new PermissionContext(null, new BasicDBObject(), null, "u1", PageType.WAIT_DO, plain, ITEMS))).isEmpty();
    }

    /**
     * The record id r1 and the work item w1 are fixed. The suspend and status arguments may be
     * null, and they are then stored as null values in the data.
     */
    private static PermissionContext context(PageType pageType, String userId, String owner, String suspend, String status) {
        BasicDBObject data = new BasicDBObject("id", "r1").append("userId", owner).append("suspend", suspend).append("status", status);
        return new PermissionContext(null, data, "w1", userId, pageType, NODE, ITEMS);
    }

    private static FormItem item(String fieldName) {
        FormItem item = new FormItem();
        item.setFieldName(fieldName);
        return item;
    }

    /** "name", then " ro" and " hidden" where set. */
    private static List<String> names(List<Permission> permissions) {
        // Boolean.TRUE.equals treats an unset readOnly or hidden the same as false, so a
        // permission with neither flag shows its bare name.
        return permissions.stream().map(permission -> permission.getName() + (Boolean.TRUE.equals(permission.getReadOnly()) ? " ro" : "")
                + (Boolean.TRUE.equals(permission.getHidden()) ? " hidden" : "")).collect(Collectors.toList());
    }
}
