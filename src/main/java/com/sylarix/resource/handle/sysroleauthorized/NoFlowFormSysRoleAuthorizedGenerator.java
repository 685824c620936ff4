/*
 * Collects every grant list of a form permission into one list with duplicates removed, for gen to
 * turn into an Authorized object. A null permission yields an empty list, so the Authorized result
 * has empty lists.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.rescource.FormPermissionItem;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Autowired;

@RequiredArgsConstructor
@Getter
@ToString
@EqualsAndHashCode
public class NoFlowFormSysRoleAuthorizedGenerator implements AuthorizedGenerator {
    private final FormPermission permission;

    @Autowired
    @Override
    public List<FormPermissionItem> getFormPermissionItems() {
        if (permission == null) {
            return Collections.emptyList();
        }
        // concatList skips any of these six lists that is null and keeps the first of equal items,
        // so a grant given in several categories appears once, in the position of its first list.
        return AuthorizedUtils.concatList(
                permission.getQueryPermissionViewers(),
                permission.getDeptManagerViewerList(),
                permission.getManageAll(),
                permission.getManageSelf(),
                permission.getView(),
                permission.getSubmit()
        );
    }
}
