/*
 * Linear lookup of a workflow node by id; the first match wins, and id must not be null.
 */
package com.sylarix.util;

import com.sylarix.core.model.FlowNode;

import java.util.List;

/**
 * 流程节点工具
 */
public class FlowNodesUtil {

    /**
     * 按id查找节点，找不到返回null
     */
    public static FlowNode findById(String id, List<FlowNode> flowNodes) {
        return flowNodes.stream().filter(flowNode -> id.equals(flowNode.getId())).findFirst().orElse(null);
    }
}
