/*
 * Tree node of an application menu that can carry its form design or dashboard. visit walks the
 * tree in pre-order for side effects, and map rebuilds the tree through a node mapper.
 */
package com.sylarix.resource.model;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 应用菜单节点：分组(group)、流程表单(flow)、无流程表单(noFlow)、仪表盘(dashboard)，导出时根节点为应用(Application)
 */
@Data
public class ApplicationResourceModel {
    /**
     * 表单、仪表盘的id；分组为其资源id
     */
    private String id;
    /**
     * 资源中心的资源id
     */
    private String resourceId;
    private String name;
    /**
     * 节点类型
     */
    private String ext;
    /**
     * 移动端菜单是否显示
     */
    private Boolean display = true;
    private FormDesign formDesign;
    private Dashboard dashboard;
    /**
     * Starts empty. visit and map also accept a null list and then treat the node as a leaf.
     */
    private List<ApplicationResourceModel> children = new ArrayList<>();

    /**
     * 先序访问本节点及全部下级节点
     */
    public void visit(Consumer<ApplicationResourceModel> visitor) {
        visitor.accept(this);
        if (children != null) {
            children.forEach(child -> child.visit(visitor));
        }
    }

    /**
     * 按相同的树结构生成一棵新树，每个节点由 mapper 转换
     */
    public ApplicationResourceModel map(Function<ApplicationResourceModel, ApplicationResourceModel> mapper) {
        // The mapper's node receives this node's mapped children, replacing any it set itself; a
        // null children list leaves the mapper's node as returned.
        ApplicationResourceModel node = mapper.apply(this);
        if (children != null) {
            node.setChildren(children.stream().map(child -> child.map(mapper)).collect(Collectors.toList()));
        }
        return node;
    }
}
