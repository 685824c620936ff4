/*
 * Lists the permission item names handled as special buttons, outside the per-node flow
 * configuration.
 */
package com.sylarix.form.permissions.constants;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * @description:专有按钮，由额外开放的按钮收集器和各自的过滤器控制，不按流程节点配置处理
 */
public class SpecialButtons {

    /**
     * Returns an immutable list, so callers cannot add or remove entries.
     */
    public static List<String> getAllFieldNames() {
        return ImmutableList.of(PermissionItemNames.BUTTON_NAME_SUSPEND,
                PermissionItemNames.BUTTON_NAME_RESUME,
                PermissionItemNames.BUTTON_NAME_TAKEBACK,
                PermissionItemNames.PANEL_SEND_BACK_RECORD);
    }
}
