/*
 * Builds a FormDesign holding only a permission list parsed from JSON, then asks
 * FormDesignHelper.getPermissionValue for the flags of a user id, a dept id and a role list.
 * Expected flag sets start from PermissionValue.allFalse and set submit, manageSelf, view and
 * manageDept. The second test gives each list one entry, so each flag can be traced back to the
 * list that grants it.
 */
package com.sylarix.core.helpers;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.PermissionValue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The manage and view rules of a form without a workflow: which flags a user, dept and role list
 * get from the form's permission lists.
 */
class FormDesignHelperPermissionTest {

    @Test
    void manageAllGrantsEveryFlagAndNothingElseIsNeeded() {
        FormDesign form = form("{\"manageAll\":[{\"type\":\"role\",\"id\":\"R03\"}]}");
        // A user holding R03 gets allTrue from the one manageAll entry.
        assertThat(FormDesignHelper.getPermissionValue(form, "u1004", "D210", List.of("R03"))).isEqualTo(PermissionValue.allTrue());
        // A user without R03 gets allFalse, because this form has no other lists.
        assertThat(FormDesignHelper.getPermissionValue(form, "u1002", "D120", List.of("R01", "R02"))).isEqualTo(PermissionValue.allFalse());
    }

    @Test
    void eachOtherListGrantsOnlyItsOwnFlags() {
        FormDesign form = form("{\"manageAll\":[{\"type\":\"user\",\"id\":\"u1000\"}],\"manageSelf\":[{\"type\":\"user\",\"id\":\"u1002\"}],"
                + "\"submit\":[{\"type\":\"dept\",\"id\":\"D210\"}],\"view\":[{\"type\":\"role\",\"id\":\"R02\"}],"
                + "\"deptManagerViewers\":[{\"deptId\":\"D120\",\"users\":[{\"id\":\"u1001\"}]}]}");
        // manage own records includes submitting
        assertThat(flags(form, "u1002", "D120")).isEqualTo(flags(true, true, false, false));
        // u1004 matches only by dept D210 on the submit list, so submit is the only flag set.
        assertThat(flags(form, "u1004", "D210")).isEqualTo(flags(true, false, false, false));
        // R02 among the roles matches the view list, and no user or dept entry matches u1003 or
        // D121.
        assertThat(flags(form, "u1003", "D121", "R01", "R02")).isEqualTo(flags(false, false, true, false));
        // a dept manager is matched by user id, whatever dept he works in
        assertThat(flags(form, "u1001", "D110")).isEqualTo(flags(false, false, false, true));
        // role entries need a role list
        assertThat(FormDesignHelper.getPermissionValue(form, "u1003", "D121", null)).isEqualTo(PermissionValue.allFalse());
    }

    private static FormDesign form(String permission) {
        FormDesign form = new FormDesign();
        // fastjson fills FormPermission from the JSON keys manageAll, manageSelf, submit, view and
        // deptManagerViewers.
        form.setPermission(JSON.parseObject(permission, FormPermission.class));
        return form;
    }

    private static PermissionValue flags(FormDesign form, String userId, String deptId, String... roles) {
        // With no roles the list is empty, not null. The null case is called directly in the test
        // above.
        return FormDesignHelper.getPermissionValue(form, userId, deptId, List.of(roles));
    }

    private static PermissionValue flags(boolean submit, boolean manageSelf, boolean view, boolean manageDept) {
        PermissionValue value = PermissionValue.allFalse();
        value.setSubmit(submit);
        value.setManageSelf(manageSelf);
        value.setView(view);
        value.setManageDept(manageDept);
        return value;
    }
}
