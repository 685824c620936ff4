/*
 * Holds one node of a candidate tree as eight string fields with hand-written getters and setters.
 * Lombok generates equals, hashCode and toString over all eight fields.
 */
package com.sylarix.formflow.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 树形数据模型
 */
@EqualsAndHashCode
@ToString
public class CandidateModel {

    /**
     * All fields are strings with no defaults, so flag-like values such as isBranch, isLoad and
     * isSelect are stored as given and never parsed.
     */
    private String deptlevel;
    private String id;
    private String isBranch;
    private String isLoad;
    private String isSelect;
    private String name;
    private String nodeType;
    /**
     * treeId is separate from id, and both take part in equality, so two nodes sharing an id but
     * not a treeId are unequal.
     */
    private String treeId;



    public String getDeptlevel() {
        return deptlevel;
    }

    public String getId() {
        return id;
    }

    public String getIsBranch() {
        return isBranch;
    }

    public String getIsLoad() {
        return isLoad;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public String getName() {
        return name;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getTreeId() {
        return treeId;
    }

    /**
     * Setters assign their value as given, with no check or trimming; a null is kept and appears
     * as null in toString.
     */
    public void setDeptlevel(String deptlevel) {
        this.deptlevel = deptlevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBranch(String isBranch) {
        this.isBranch = isBranch;
    }

    public void setIsLoad(String isLoad) {
        this.isLoad = isLoad;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }
}
