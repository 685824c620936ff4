/*
 * Supplies a dashboard's viewer list as the permission items for gen, and uses an empty list when
 * viewers is null, so the conversion gets only view grants.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.model.rescource.FormPermissionItem;

import java.util.Collections;
import java.util.List;

import lombok.Data;

@Data
public class DashboardSysRoleAuthorizedGenerator implements AuthorizedGenerator {
    private final Dashboard dashboard;

    @Override
    public List<FormPermissionItem> getFormPermissionItems() {
        // 仪表盘不具备提交权限，只有查看权限
        return dashboard.getViewers() != null ? dashboard.getViewers() : Collections.emptyList();
    }
}
