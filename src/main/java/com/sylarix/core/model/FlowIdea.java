/*
 * Holds one approval opinion written on a flow node: its text, author and time, the form data and
 * work item it belongs to, and how the node shows it.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

/**
 * 流程意见，由 FlowIdeaDao 存取
 */
@ApiModel("流程意见")
@Data
@NoArgsConstructor
public class FlowIdea {
    /**
     * 临时意见（办理中保存）
     */
    public static final int TYPE_TEMP = 0;
    /**
     * 正式意见（发送或办结后）
     */
    public static final int TYPE_OFFICIAL = 1;

    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("意见内容")
    private String content;

    /**
     * Holds TYPE_TEMP or TYPE_OFFICIAL; because it is boxed, it can be null when unset.
     */
    @ApiModelProperty("意见类型 0 临时，1 正式")
    private Integer type;

    @ApiModelProperty("填写人")
    private User user;

    @ApiModelProperty("填写时间")
    private String createTime;

    @ApiModelProperty("表单数据id")
    private String formValueId;

    @ApiModelProperty("工作项id")
    private String workItemId;

    @ApiModelProperty("节点id")
    private String wfleveId;

    @ApiModelProperty("节点名称")
    private String wfleveName;

    /**
     * The node's setting for the opinion field, copied onto each opinion.
     */
    @ApiModelProperty("意见域设置 disabled | required | optional")
    private String idea;

    @ApiModelProperty("意见展示形式 formIdea | textIdea")
    private String ideaType;

    @ApiModelProperty("意见表单项id")
    private String ideaField;

    /**
     * Builds a placeholder that carries only the node's opinion-field setting; content, author,
     * type and ids stay null.
     */
    public FlowIdea(String idea) {
        this.idea = idea;
    }
}
