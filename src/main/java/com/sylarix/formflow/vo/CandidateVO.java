/*
 * Maps CandidateModel records onto candidate tree nodes. Each model becomes one node with an empty
 * child list, and the list converter keeps input order and size. Lombok's @Data supplies the
 * accessors the converters call.
 */
package com.sylarix.formflow.vo;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.formflow.model.CandidateModel;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data

public class CandidateVO {

    /**
     * 候选值id
     */
    private String id;

    /**
     * 选择类型
     */
    private String selectType;
    /**
     * 候选值名称
     */
    private String title;

    /**
     * 是否叶子结点
     */
    private Boolean leaf;

    /**
     * 是否已经选择
     */
    private Boolean selected;

    /**
     * 子节点
     */
    private List<CandidateVO> children;

    /**
     * 表示该节点是否可选
     */
    private Boolean selectable;
    /**
     * 组织深度
     */
    private String deptlevel;
    /**
     * 树节点类型
     */
    private String nodeType;
    private String treeId;

    /**
     * The model must be non-null, and selected is left null.
     */
    public static CandidateVO toCandidateModel(CandidateModel candidateModel) {
        CandidateVO candidateVO = new CandidateVO();
        candidateVO.setId(candidateModel.getId());
        // Only the exact string "true" marks a branch; null or any other value makes the node a
        // leaf.
        candidateVO.setLeaf(!"true".equals(candidateModel.getIsBranch()));
        // Selectable only when isSelect is exactly "1"; null or "0" gives false.
        candidateVO.setSelectable( "1".equals(candidateModel.getIsSelect()));
        candidateVO.setTitle(candidateModel.getName());
        candidateVO.setDeptlevel(candidateModel.getDeptlevel());
        candidateVO.setNodeType(candidateModel.getNodeType());
        candidateVO.setTreeId(candidateModel.getTreeId());
        // Children start as an empty mutable list rather than null, so callers can add to it
        // directly.
        candidateVO.setChildren(new ArrayList<>());

        return candidateVO;
    }

    public static List<CandidateVO> toCandidateModelList(List<CandidateModel> candidateModelList) {
        // Null or empty input yields null rather than an empty list, so callers must check for
        // null.
        if (CollUtil.isEmpty(candidateModelList)) {
            return null;
        } else {
            List<CandidateVO> resultList = new ArrayList<>(candidateModelList.size());
            candidateModelList.forEach(candidateModel -> resultList.add(toCandidateModel(candidateModel)));
            return resultList;
        }
    }

}
