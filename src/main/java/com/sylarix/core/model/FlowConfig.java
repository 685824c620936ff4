/*
 * Lombok data model for a workflow definition: its name, to-do URL, department scope, and the node
 * and route lists that make up the flow.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class FlowConfig {
    @ApiModelProperty("主键Id")
    private String id;
    @ApiModelProperty("待办URL")
    private String todoUrl;
    @ApiModelProperty("流程名称")
    private String flowName;
    @ApiModelProperty("部门范围")
    private List<SelectedDept> deptScope;
    @ApiModelProperty("工作流节点")
    private List<FlowNode> nodes;
    @ApiModelProperty("工作流路由")
    private List<FlowLine> lines;
}
