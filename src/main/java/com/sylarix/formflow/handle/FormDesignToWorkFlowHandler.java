/*
 * Builds a WorkFlow from a form design and its flow configuration. Header and flow-type fields are
 * copied first, then configured lines become LinkLines, then configured nodes become Nodes. The
 * order of those two steps matters: node conversion reads the link lines already stored on the
 * workflow, appends each node's inner-flow line to them, and gives every node the ids of the lines
 * that leave it. Candidate users, departments or roles on a node are written onto it as a
 * department level with comma-joined ids and names.
 */
package com.sylarix.formflow.handle;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.sylarix.core.model.Candidate;
import com.sylarix.core.model.Dept;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowLine;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.Role;
import com.sylarix.core.model.SelectedDept;
import com.sylarix.core.model.User;
import com.sylarix.formflow.model.FlowType;
import com.sylarix.formflow.model.FromNode;
import com.sylarix.formflow.model.LinkLine;
import com.sylarix.formflow.model.Node;
import com.sylarix.formflow.model.ToNode;
import com.sylarix.formflow.model.WorkFlow;
import com.sylarix.util.FlowNodesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FormDesignToWorkFlowHandler {

    /**
     * The flow config id is reused as the workflow id, the flow type id, the single flow type's id
     * and workflow_expand. The design's creator becomes the admin and owner.
     */
    public WorkFlow handler(FormDesign formDesign, FlowConfig flowConfig) {
        WorkFlow workFlow = new WorkFlow();
        String flowId = flowConfig.getId();
        String flowTypeName = flowConfig.getFlowName();
        workFlow.setId(flowId);
        workFlow.setAdmin(formDesign.getCreateUserId());
        workFlow.setAdminName(formDesign.getCreateUserName());
        workFlow.setCopy(false);
        workFlow.setFlowTypeId(flowId);
        workFlow.setFlowTypeName(flowTypeName);
        workFlow.setForm(formDesign.getId());
        // The to-do URL is only copied when non-empty, and the same value fills both the URL and
        // its display name.
        if (StrUtil.isNotEmpty(flowConfig.getTodoUrl())) {
            workFlow.setWaitdoURL(flowConfig.getTodoUrl());
            workFlow.setWaitdoURLName(flowConfig.getTodoUrl());
        }
        // There is always exactly one flow type, built from the same config id and name as the
        // workflow.
        List<FlowType> flowTypeList = new ArrayList<>(1);
        FlowType flowType = new FlowType();
        flowType.setAdminUser(formDesign.getCreateUserId());
        flowType.setFileAdmin(formDesign.getCreateUserId());
        flowType.setId(flowId);
        flowType.setName(flowTypeName);
        flowType.setPageName(flowTypeName);
        flowType.setSysId(flowType.getSysId());
        flowType.setUpdateTime("");
        flowTypeList.add(flowType);
        workFlow.setFlowTypes(flowTypeList);
        workFlow.setName(flowTypeName);
        workFlow.setOwnerNames(formDesign.getCreateUserName());
        workFlow.setStartupTime(formDesign.getCreateTime());
        workFlow.setUpdateTime(formDesign.getUpdateTime());
        workFlow.setWorkflow_expand(flowId);

        // Lines must be set on the workflow before processNode runs, because processNode reads
        // them from workFlow.getLinkLines() to build each node's line sequence.
        List<LinkLine> linkLines = processLine(formDesign, flowConfig);
        workFlow.setLinkLines(linkLines);
        List<Node> nodes = processNode(formDesign, flowConfig, workFlow);
        workFlow.setNodes(nodes);
        return workFlow;
    }

    /**
     * Maps each configured line to a LinkLine whose from and to nodes both have type "3". A line
     * may also produce a generated return line, and that return line is added to the result before
     * the forward line it mirrors.
     */
    private List<LinkLine> processLine(FormDesign formDesign, FlowConfig flowConfig) {
        List<LinkLine> linkLines = new ArrayList<>();
        List<FlowLine> flowLines = flowConfig.getLines();
        List<FlowLine> reverseFlowLines = new ArrayList<>();
        List<FlowNode> flowNodes = flowConfig.getNodes();
        String flowId = flowConfig.getId();
        if (CollUtil.isNotEmpty(flowLines)) {
            flowLines.forEach(flowLine -> {
                LinkLine linkLine = new LinkLine();
                linkLine.setId(flowLine.getId());
                linkLine.setName(flowLine.getTitle());
                linkLine.setWorkflowId(flowId);
                FromNode fromNode = new FromNode();
                fromNode.setId(flowLine.getSourceRef());
                fromNode.setType("3");
                linkLine.setFromNode(fromNode);
                ToNode toNode = new ToNode();
                toNode.setId(flowLine.getTargetRef());
                toNode.setType("3");
                // A begin-sign line gets muchStart "1", doneType "2" and relateObject "3". An
                // end-sign line only gets muchEnd "1".
                if ("1".equals(flowLine.getIsBeginSign())) {
                    linkLine.setMuchStart("1");
                    linkLine.setDoneType("2");
                    linkLine.setRelateObject("3");
                }
                if ("1".equals(flowLine.getIsEndSign())) {
                    linkLine.setMuchEnd("1");
                }
                // Participant conditions are comma-joined into controlExpress, so ["a","b"]
                // becomes "a,b".
                if (CollUtil.isNotEmpty(flowLine.getParticipantCondition())) {
                    linkLine.setControlExpress(CollUtil.join(flowLine.getParticipantCondition(), ","));
                }

                // A null isNeedBack also passes this test, so only an explicit "0" turns off
                // return-line generation.
                if (!"0".equals(flowLine.getIsNeedBack())) {
                    // 判断是否有一条反向的线，如果没有就添加一条
                    Optional<FlowLine> existFlowNodeOptional = flowLines.stream()
                            .filter(otherLine -> otherLine.getSourceRef().equals(flowLine.getTargetRef()) &&
                                    otherLine.getTargetRef().equals(flowLine.getSourceRef())
                            ).findAny();
                    // A return line is generated only when no configured line already runs the
                    // opposite way. Example: A→B gets a generated B→A unless the config already
                    // has B→A.
                    if (!existFlowNodeOptional.isPresent()) {
                        LinkLine reverseLinkLine = new LinkLine();
                        reverseLinkLine.setControlExpress("DOMAN");
                        reverseLinkLine.setRelateObject("");
                        String linkLineId = IdUtil.simpleUUID();
                        reverseLinkLine.setId(linkLineId);
                        FlowNode targetFlowNode = FlowNodesUtil.findById(flowLine.getSourceRef(), flowNodes);
                        // The return line is named after the node it goes back to, which is the
                        // forward line's source node looked up in the config nodes. Its id is a
                        // fresh UUID, so the id changes on every conversion.
                        reverseLinkLine.setName("返回" + targetFlowNode.getName());
                        FromNode reverseFromNode = new FromNode();
                        reverseFromNode.setId(flowLine.getTargetRef());
                        reverseFromNode.setType("3");
                        ToNode reverseToNode = new ToNode();
                        reverseToNode.setId(flowLine.getSourceRef());
                        reverseToNode.setType("3");
                        reverseLinkLine.setFromNode(reverseFromNode);
                        reverseLinkLine.setToNode(reverseToNode);
                        // When the forward line is a begin-sign line, its return line is marked as
                        // an end with muchEnd "1".
                        if ("1".equals(flowLine.getIsBeginSign())) {
                            reverseLinkLine.setMuchEnd("1");
                        }
                        linkLines.add(reverseLinkLine);
                    }
                }
                linkLine.setToNode(toNode);
                // 处理vbNodeStart和vbNodeEnd
                processVbNodeStartAndEnd(linkLine, flowLine.getPath());
                // Line coordinates and relate settings are applied only to the forward line.
                // Return lines keep only the fields set above.
                processRelate(linkLine, flowLine.getRelateRange(), flowLine.getRelateType());
                linkLines.add(linkLine);
            });
            flowLines.addAll(reverseFlowLines);
        }
        return linkLines;
    }

    /**
     * Translates a relate range and type into relateRange and, for some ranges, jumpGrade. An
     * empty range counts as "5", and a non-numeric range throws NumberFormatException from
     * parseInt. For "cross", -1→4 and -2→6 use jumpGrade "2", 4→4 and 6→6 use "1", and 5→5 leaves
     * jumpGrade unset. For "direct", -1→1 and -2→3 use "2", 4→1 and 6→3 use "1", and 5→2. Any
     * other range or type sets nothing.
     */
    private void processRelate(LinkLine linkLine, String relateRange, String relateType) {
        if (StrUtil.isEmpty(relateRange)) {
            relateRange = "5";
        }
        Integer relateRangeInteger = Integer.parseInt(relateRange);
        // An empty type or "same" always yields relateRange "7", whatever the range is.
        if (StrUtil.isEmpty(relateType) || "same".equals(relateType)) {
            linkLine.setRelateRange("7");
        } else {
            if ("cross".equals(relateType)) {
                if (relateRangeInteger == -1) {
                    linkLine.setRelateRange("4");
                    linkLine.setJumpGrade("2");
                } else if (relateRangeInteger == -2) {
                    linkLine.setRelateRange("6");
                    linkLine.setJumpGrade("2");
                } else if (relateRangeInteger == 4) {
                    linkLine.setRelateRange("4");
                    linkLine.setJumpGrade("1");
                } else if (relateRangeInteger == 5) {
                    linkLine.setRelateRange("5");
                } else if (relateRangeInteger == 6) {
                    linkLine.setRelateRange("6");
                    linkLine.setJumpGrade("1");
                }
            } else if ("direct".equals(relateType)) {
                if (relateRangeInteger == -1) {
                    linkLine.setRelateRange("1");
                    linkLine.setJumpGrade("2");
                } else if (relateRangeInteger == -2) {
                    linkLine.setRelateRange("3");
                    linkLine.setJumpGrade("2");
                } else if (relateRangeInteger == 4) {
                    linkLine.setRelateRange("1");
                    linkLine.setJumpGrade("1");
                } else if (relateRangeInteger == 5) {
                    linkLine.setRelateRange("2");
                } else if (relateRangeInteger == 6) {
                    linkLine.setRelateRange("3");
                    linkLine.setJumpGrade("1");
                }
            } else if ("same".equals(relateType)) {
                linkLine.setRelateRange("7");
            }
        }
    }

    /**
     * Takes the x/y of the first and last path points as the line's start and end. With a
     * one-point path both ends are the same point. A non-null path needs at least one point with
     * two coordinates, or the indexing throws.
     */
    private void processVbNodeStartAndEnd(LinkLine linkLine, Double[][] path) {
        if (path != null) {
            int len = path.length;
            linkLine.setVbNodeStart(path[0][0].toString());
            linkLine.setVbNodeStartY(path[0][1].toString());
            linkLine.setVbNodeEnd(path[len - 1][0].toString());
            linkLine.setVbNodeEndY(path[len - 1][1].toString());
        }

    }

    /**
     * The node list has the same order as the config nodes. Each node's line sequence only counts
     * lines already in the workflow list when that node is processed.
     */
    private List<Node> processNode(FormDesign formDesign, FlowConfig flowConfig, WorkFlow workFlow) {
        List<FlowNode> flowNodes = flowConfig.getNodes();
        flowConfig.getId();
        List<Node> nodes = new ArrayList<>(flowNodes.size());
        List<LinkLine> linkLines = workFlow.getLinkLines();
        flowNodes.forEach(flowNode -> {
            Node node = new Node();
            node.setId(flowNode.getId());
            // Coordinates are truncated by intValue, so 12.7 becomes 12.
            node.setX(flowNode.getX().intValue());
            node.setY(flowNode.getY().intValue());
            // isStart must be set before changeDeptLevel, which reads it to decide whether
            // selected departments apply.
            node.setIsStart(isStart(flowNode.getType()));
            node.setType(changeType(flowNode.getType()));
            node.setLabel(flowNode.getName());
            changeDeptLevel(node, flowNode.getCandidate(), flowNode.getSelectedDepts());
            if ("1".equals(flowNode.getIsInnerflow())) {
                // 需要将内部流程作为线去定义
                LinkLine innerLinkLine = createInnerLine(flowNode);
                // The inner line is appended to the list from workFlow.getLinkLines() before
                // changeLineSequnce. The inner line starts at this node, so it is counted in this
                // node's own sequence.
                linkLines.add(innerLinkLine);
            }
            changeLineSequnce(node, linkLines);
            nodes.add(node);
        });
        return nodes;
    }

    /**
     * 创建内部流程的线
     */
    private LinkLine createInnerLine(FlowNode flowNode) {
        // The inner-flow line is a self-loop with a fresh UUID. Its relate range is fixed at "5",
        // so only the node's relate type chooses the outcome.
        LinkLine linkLine = new LinkLine();
        linkLine.setName(flowNode.getInnerflowRouteName());
        linkLine.setId(IdUtil.simpleUUID());
        FromNode fromNode = new FromNode();
        fromNode.setId(flowNode.getId());
        fromNode.setType("3");
        ToNode toNode = new ToNode();
        toNode.setId(flowNode.getId());
        toNode.setType("3");
        linkLine.setFromNode(fromNode);
        linkLine.setToNode(toNode);
        processRelate(linkLine, "5", flowNode.getRelateType());
        return linkLine;
    }


    private String isStart(String type) {
        if ("startevent".equals(type)) {
            return "1";
        }
        return "0";
    }

    /**
     * Collects the lines whose from-node is this node and joins their ids with "|" in list order.
     * This puts a generated return line before the forward line. A node with no outgoing lines
     * gets an empty string.
     */
    private void changeLineSequnce(Node node, List<LinkLine> linkLines) {
        List<LinkLine> outFlowLine = linkLines.stream().filter(linkLine -> linkLine.getFromNode()
                .getId().equals(node.getId())).collect(Collectors.toList());
        String lineSequnce = outFlowLine.stream().map(m -> m.getId()).collect(Collectors.joining("|"));
        node.setLineSequnce(lineSequnce);
    }

    /**
     * Only one candidate kind is used, in priority order users, then departments, then roles,
     * giving deptLevel "3", "2" or "1". A null candidate or all-empty lists leave the node
     * unchanged.
     */
    private void changeDeptLevel(Node node, Candidate candidate, List<SelectedDept> selectedDepts) {
        if (candidate == null) {
            return;
        }
        // For users, roles holds user ids, roleNames holds user names and deptId holds each user's
        // department, all comma-joined in the same order.
        if (CollUtil.isNotEmpty(candidate.getUsers())) {
            node.setDeptLevel("3");
            List<User> users = candidate.getUsers();
            node.setRoles(users.stream().map(user -> user.getId()).collect(Collectors.joining(",")));
            node.setRoleNames(users.stream().map(user -> user.getUserName()).collect(Collectors.joining(",")));
            node.setDeptId(users.stream().map(user -> user.getDeptId()).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(candidate.getDepts())) {
            node.setDeptLevel("2");
            List<Dept> depts = candidate.getDepts();
            node.setRoles(depts.stream().map(dept -> dept.getId()).collect(Collectors.joining(",")));
            node.setRoleNames(depts.stream().map(dept -> dept.getDeptName()).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(candidate.getRoles())) {
            node.setDeptLevel("1");
            List<Role> roles = candidate.getRoles();
            node.setRoles(roles.stream().map(role -> role.getId()).collect(Collectors.joining(",")));
            node.setRoleNames(roles.stream().map(role -> role.getRoleName()).collect(Collectors.joining(",")));
            // Selected departments only restrict role candidates on non-start nodes. Example:
            // departments d1 and d2 give assignPerson "6|d1,d2" and limitRoleType "6".
            if ("0".equals(node.getIsStart()) && CollUtil.isNotEmpty(selectedDepts)) {
                node.setLimitRoleType("6");
                String deptId = selectedDepts.stream().map(selectedDept -> selectedDept.getId()).collect(Collectors.joining(","));
                node.setAssignPerson("6|" + deptId);
                String deptName = selectedDepts.stream().map(selectedDept -> selectedDept.getTitle()).collect(Collectors.joining(","));
                node.setAssignPersonName(deptName);
            }
        }
    }

    /**
     * Maps the config node type to a numeric code: startevent "1", endevent "2", usertask "3",
     * anything else "0".
     */
    private String changeType(String type) {
        if ("startevent".equals(type)) {
            return "1";
        } else if ("endevent".equals(type)) {
            return "2";
        } else if ("usertask".equals(type)) {
            return "3";
        }
        return "0";
    }
}
