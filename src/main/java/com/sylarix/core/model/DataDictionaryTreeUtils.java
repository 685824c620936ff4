/*
 * Builds a nested tree from a flat list of dictionary nodes: root nodes are picked by matching
 * both parent id and root id, then each root gets its children attached recursively by matching a
 * node's parent id to the root's id.
 */
package com.sylarix.core.model;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class DataDictionaryTreeUtils {

    private List<DataDictionaryTree> menuList =new ArrayList<>();


    public DataDictionaryTreeUtils(List<DataDictionaryTree> menuList){
        this.menuList = menuList;
    }

    public List<DataDictionaryTree> builTree(String parentId,String rootId){
        List<DataDictionaryTree> treeMenus =new ArrayList<>();
        for (DataDictionaryTree menuNode : getRootNode(parentId,rootId)){
            menuNode = buildChilTree(menuNode);
            treeMenus.add(menuNode);
        }
        return treeMenus;
    }

    /**
     * Recursively collects every list node whose parent id equals this node's id, sets them as its
     * children and returns the same node instance; a cycle of ids would recurse without end.
     */
    private DataDictionaryTree buildChilTree(DataDictionaryTree pNode){
        List<DataDictionaryTree> chilMenus = new ArrayList<>();
        for (DataDictionaryTree menuNode : menuList){
            if(!StringUtils.isEmpty(menuNode.getParentId())&&menuNode.getParentId().equals(pNode.getId())){
                chilMenus.add(buildChilTree(menuNode));
            }
        }
        pNode.setChildren(chilMenus);
        return pNode;
    }

    private List<DataDictionaryTree> getRootNode(String parentId ,String rootId){
        List<DataDictionaryTree> rootMenuLists = new ArrayList<>();
        for (DataDictionaryTree menuNode : menuList){
            // Nodes with an empty or null parent id or root id are never selected as roots.
            if(!StringUtils.isEmpty(menuNode.getParentId()) && menuNode.getParentId().equals(parentId)
                    && !StringUtils.isEmpty(menuNode.getRootId()) && menuNode.getRootId().equals(rootId)){
                rootMenuLists.add(menuNode);
            }
        }
        return rootMenuLists;
    }
}
