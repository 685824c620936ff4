package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormMenu;
import com.sylarix.core.model.User;
import com.sylarix.formflow.vo.LoginUserVO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * Which pages of a flow form a user's menus list: drafts for the start node's candidates, to-do and
 * done for any node's candidates, the search list also for the form's viewers.
 */
class FormMenuRulesTest {

    private final LoginController controller = new LoginController();

    private static FormDesign form() {
        FormDesign form = new FormDesign();
        form.setId("form-rules");
        form.setTitle("规则测试单");
        form.setFlowConfigs(Collections.singletonList(Document.parse("{id: 'fc', nodes: ["
                + "{id: 'n1', type: 'startevent', candidate: {depts: [{id: 'D110'}]}},"
                + "{id: 'n2', type: 'usertask', candidate: {roles: [{id: 'R02'}]}, selectedDepts: [{id: 'D121'}]},"
                + "{id: 'n3', type: 'endevent'}]}")));
        User viewer = new User();
        viewer.setId("u1004");
        viewer.setDeptId("D210");
        form.setViewers(Collections.singletonList(viewer));
        return form;
    }

    private static LoginUserVO user(String userId, List<String> deptPath, String... roleIds) {
        LoginUserVO user = new LoginUserVO();
        user.setUserId(userId);
        user.setDeptInfo(deptPath);
        user.setRoleIds(Arrays.asList(roleIds));
        return user;
    }

    private List<String> pages(LoginUserVO user, boolean includeSearchList) {
        return controller.getFormResources(user, form(), includeSearchList)
                .flatMap(menu -> menu.getResources().stream())
                .map(FormMenu::getId)
                .map(id -> id.substring(id.indexOf('_') + 1))
                .collect(Collectors.toList());
    }

    @Test
    void pagesFollowTheFlowCandidatesAndTheViewers() {
        // a member of the start node's dept (D110 is in the path) drafts and handles
        assertThat(pages(user("a", Arrays.asList("D110", "D100")), true))
                .containsExactly("draft-list", "todo-list", "done-list", "search-list");
        // R02 counts only in the node's dept D121
        assertThat(pages(user("b", Arrays.asList("D121", "D120", "D100"), "R02"), true))
                .containsExactly("todo-list", "done-list", "search-list");
        assertThat(pages(user("c", Arrays.asList("D120", "D100"), "R02"), true)).isEmpty();
        // a viewer only searches, and the mobile menus leave the search list out: no form at all
        assertThat(pages(user("u1004", Arrays.asList("D210", "D200")), true)).containsExactly("search-list");
        assertThat(controller.getFormResources(user("u1004", Arrays.asList("D210", "D200")), form(), false)).isEmpty();
    }
}
