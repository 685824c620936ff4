/*
 * Move request for a resource center resource that also carries the moved form or dashboard and
 * the whole application menu as it stands after the move.
 */
package com.sylarix.workflow;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.resource.model.ApplicationResourceModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 拖拽移动资源：被移动的资源，以及移动后的表单或仪表盘和应用菜单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MoveUiasResource extends UiasResource {
    private FormDesign formDesign;
    private Dashboard dashboard;
    /**
     * 移动后的整个应用菜单
     */
    private List<ApplicationResourceModel> menu;
}
