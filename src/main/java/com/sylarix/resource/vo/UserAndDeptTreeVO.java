/*
 * Turns a flat list of department and user nodes into the shape a selectable tree widget reads,
 * copying uuid into id and name into title on every node. In search mode, nodes whose uupid equals
 * the given deptId become the roots, and findChildren hangs every other node under the node whose
 * uuid matches its uupid. Both public methods change the passed nodes in place.
 */
package com.sylarix.resource.vo;

import cn.hutool.core.collection.CollUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@Data
public class UserAndDeptTreeVO {
    private String uuid;
    private String uupid;
    private String name;
    private String treeId;
    private String superTreeId;
    private String type;
    private String deptlevel;
    private String peak_deptId;
    private String order_no;
    private String historyId;
    private String historycode;
    private String id;
    private String selectType;
    private String title;
    private Boolean leaf;
    private Boolean selected;
    /**
     * Reset to an empty list by both public methods; only filled when findChildren reaches this
     * node.
     */
    private List<UserAndDeptTreeVO> children;
    private Boolean selectable;

    /**
     * Every node stays selectable here; only the leaf flag depends on type.
     */
    public static List<UserAndDeptTreeVO> changeDeptTree(List<UserAndDeptTreeVO> userAndDeptTreeVOList, boolean isLike, String deptId) {
        List<UserAndDeptTreeVO> resultList = new ArrayList<>(userAndDeptTreeVOList.size());
        if (CollUtil.isEmpty(userAndDeptTreeVOList)) {
            return resultList;
        }

        userAndDeptTreeVOList.forEach(item -> {
            item.setId(item.getUuid());
            item.setTitle(item.getName());
            item.setSelectable(true);
            item.setLeaf(!"dept".equals(item.getType()));
            item.setChildren(new ArrayList<>());
        });

        if (isLike) {
            // Picks the roots, e.g. deptId "D1" keeps node A with uupid "D1" but not node B with
            // uupid "A", which becomes A's child.
            List<UserAndDeptTreeVO> childrenList = userAndDeptTreeVOList.stream().filter(item -> item.getUupid().equals(deptId)).collect(Collectors.toList());
            findChildren(childrenList, userAndDeptTreeVOList, "dept");
            resultList = childrenList;
        } else {
            // Without search mode the same flat list is returned, with each node's children list
            // left empty.
            resultList = userAndDeptTreeVOList;
        }
        return resultList;
    }

    public static List<UserAndDeptTreeVO> changeUserTree(List<UserAndDeptTreeVO> userAndDeptTreeVOList, boolean isLike, String deptId) {
        List<UserAndDeptTreeVO> resultList = new ArrayList<>(userAndDeptTreeVOList.size());
        if (CollUtil.isEmpty(userAndDeptTreeVOList)) {
            return resultList;
        }

        userAndDeptTreeVOList.forEach(item -> {
            item.setId(item.getUuid());
            item.setTitle(item.getName());
            // Only "user" nodes can be picked, so departments serve only to group users.
            item.setSelectable("user".equals(item.getType()));
            item.setLeaf("user".equals(item.getType()));
            item.setChildren(new ArrayList<>());
        });

        if (isLike) {
            List<UserAndDeptTreeVO> childrenList = userAndDeptTreeVOList.stream().filter(item -> item.getUupid().equals(deptId)).collect(Collectors.toList());
            findChildren(childrenList, userAndDeptTreeVOList, "user");
            resultList = childrenList;
        } else {
            resultList = userAndDeptTreeVOList;
        }
        return resultList;
    }

    /**
     * Each node's children are found by scanning the whole list again, so the cost grows with
     * nodes times list size.
     */
    private static void findChildren(List<UserAndDeptTreeVO> childrenList, List<UserAndDeptTreeVO> userAndDeptTreeVOList, String type) {
        if (CollUtil.isNotEmpty(childrenList)) {
            childrenList.forEach(item -> {
                List<UserAndDeptTreeVO> childrens = userAndDeptTreeVOList.stream().filter(child -> child.getUupid().equals(item.getUuid())).collect(Collectors.toList());
                item.setChildren(childrens);
                if (CollUtil.isEmpty(childrens)) {
                    item.setLeaf(true);
                    if ("user".equals(type)) {
                        item.setSelectable(true);
                    }
                }
                // Deeper levels always get "user", so in the user tree a childless node at any
                // depth becomes a selectable leaf, even a department.
                findChildren(childrens, userAndDeptTreeVOList, "user");
            });
        }
    }

}
