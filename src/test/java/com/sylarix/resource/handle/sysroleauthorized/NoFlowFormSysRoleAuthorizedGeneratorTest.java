/*
 * Checks whom NoFlowFormSysRoleAuthorizedGenerator grants a form's menu to. getFormPermissionItems
 * flattens the permission lists of a FormPermission into typed items. gen groups those items into
 * the Authorized shape.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.rescource.Authorized;

import org.junit.jupiter.api.Test;

/**
 * Who the menu resource of a form without a workflow is granted to: everyone in any of the form's
 * permission lists, in the shape the resource centre takes.
 */
class NoFlowFormSysRoleAuthorizedGeneratorTest {

    @Test
    void everyPermissionListIsGrantedOnceSplitByKind() {
        // There are five lists; R01 appears twice without a department, and R02 twice with
        // different departments.
        FormPermission permission = JSON.parseObject("{\"queryPermissionViewers\":[{\"type\":\"user\",\"id\":\"u1000\",\"deptId\":\"D100\"}],"
                + "\"deptManagerViewers\":[{\"deptId\":\"D120\",\"users\":[{\"id\":\"u1001\"}]}],"
                + "\"manageAll\":[{\"type\":\"role\",\"id\":\"R03\"}],\"manageSelf\":[{\"type\":\"role\",\"id\":\"R01\"},{\"type\":\"dept\",\"id\":\"D210\"}],"
                + "\"view\":[{\"type\":\"role\",\"id\":\"R02\",\"deptId\":\"D121\"},{\"type\":\"role\",\"id\":\"R02\",\"deptId\":\"D120\"},"
                + "{\"type\":\"role\",\"id\":\"R01\"}]}", FormPermission.class);
        NoFlowFormSysRoleAuthorizedGenerator generator = new NoFlowFormSysRoleAuthorizedGenerator(permission);

        // Items follow the order of the lists. The deptManagerViewers users take their list's
        // deptId, the second R01 is dropped, and both R02 entries stay because their departments
        // differ.
        assertThat(generator.getFormPermissionItems()).extracting(item -> item.getType() + ":" + item.getId() + "@" + item.getDeptId())
                .containsExactly("user:u1000@D100", "user:u1001@D120", "role:R03@null", "role:R01@null", "dept:D210@null",
                        "role:R02@D121", "role:R02@D120");
        // Departments, plain roles and users land in lists of their own, while roles bound to a
        // department are grouped into one deptRole entry per role; its deptIds come out as D120,
        // D121 although the items give D121 first.
        assertThat(JSON.toJSONString(generator.gen())).isEqualTo("{\"deptId\":[\"D210\"],\"deptRole\":[{\"deptIds\":[\"D120\",\"D121\"],"
                + "\"roleIds\":\"R02\"}],\"roleId\":[\"R03\",\"R01\"],\"user\":[{\"deptId\":\"D100\",\"userId\":\"u1000\"},"
                + "{\"deptId\":\"D120\",\"userId\":\"u1001\"}]}");
    }

    @Test
    void noPermissionGrantsNobody() {
        // A null permission gives empty lists rather than nulls.
        Authorized authorized = new NoFlowFormSysRoleAuthorizedGenerator(null).gen();
        assertThat(authorized.getUser()).isEmpty();
        assertThat(authorized.getDeptId()).isEmpty();
        assertThat(authorized.getRoleId()).isEmpty();
        assertThat(authorized.getDeptRole()).isEmpty();
    }
}
