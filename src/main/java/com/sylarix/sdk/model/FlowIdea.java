/*
 * Opinion recorded while handling a workflow item, tied to its form value, work item and node.
 */
package com.sylarix.sdk.model;

import lombok.Data;

/**
 * 流程意见
 */
@Data
public class FlowIdea {
    private String id;
    private String formValueId;
    private String workItemId;
    private String content;
    private String idea;
    private Integer type;
    /**
     * 节点id和名称
     */
    private String wfleveId;
    private String wfleveName;
    private String createTime;
}
