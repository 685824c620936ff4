/*
 * Each case runs the test form's flow config through FormDesignToWorkFlowHandler. workFlow() takes
 * the design from Forms.design and gives its first flow config the id "flow-1", then lets the test
 * edit the JSON. It then round-trips the config through a BSON Document and FormDesignCoverter
 * into a FlowConfig before calling the handler. The tests check the resulting link lines and
 * nodes: the generated return and inner lines, each node's list of outgoing lines, and how
 * candidates and relate types map onto the designer's fields.
 */
package com.sylarix.formflow.handle;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.model.LinkLine;
import com.sylarix.formflow.model.Node;
import com.sylarix.formflow.model.WorkFlow;
import com.sylarix.testsupport.Forms;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * The nodes and lines a form's flow config becomes for the workflow designer.
 */
class FormDesignToWorkFlowHandlerTest {

    @Test
    void linesGetReturnAndInnerLinesAndNodesListTheirOutgoingLines() {
        // Marking the second node as inner flow is what adds the line 送审批(内部流转).
        WorkFlow workFlow = workFlow(flow -> node(flow, 1).put("isInnerflow", "1"));

        List<LinkLine> lines = workFlow.getLinkLines();
        // The generated return line comes first, the configured lines follow in their order, and
        // the inner line comes last.
        assertThat(lines).extracting(LinkLine::getName).containsExactly("返回开始", "送审批", "办结", "送审批(内部流转)");
        LinkLine back = lines.get(0);
        assertThat(back.getControlExpress()).isEqualTo("DOMAN");
        // The return line runs from approve back to start, while the inner line leaves approve and
        // comes back to it.
        assertThat(List.of(back.getFromNode().getId(), back.getToNode().getId())).containsExactly("approve", "start");
        LinkLine inner = lines.get(3);
        assertThat(List.of(inner.getFromNode().getId(), inner.getToNode().getId())).containsExactly("approve", "approve");
        // The second line's coordinates come out as decimal strings, "560.0" and "180.0", and its
        // relate range as "7".
        assertThat(List.of(lines.get(1).getVbNodeStart(), lines.get(1).getVbNodeEndY(), lines.get(1).getRelateRange()))
                .containsExactly("560.0", "180.0", "7");

        List<Node> nodes = workFlow.getNodes();
        assertThat(nodes).extracting(Node::getType).containsExactly("1", "3", "2");
        assertThat(nodes).extracting(Node::getIsStart).containsExactly("1", "0", "0");
        // Each node lists the ids of its outgoing lines joined by "|". Start has only "toApprove".
        // Approve has the return line, "toEnd" and the inner line, in that order, and the last
        // node has none, giving "".
        assertThat(nodes).extracting(Node::getLineSequnce)
                .containsExactly("toApprove", back.getId() + "|toEnd|" + inner.getId(), "");
        assertThat(List.of(nodes.get(0).getDeptLevel(), nodes.get(0).getRoles())).containsExactly("2", "D100");
    }

    @Test
    void candidatesAndRelateTypesOfNodesAndLines() {
        // Adds to start a candidate user, a selected dept and a role. The first line is then set
        // to cross with range "-1", and the second to direct.
        WorkFlow workFlow = workFlow(flow -> {
            JSONObject start = node(flow, 0);
            start.getJSONObject("candidate").getJSONArray("users")
                    .add(new JSONObject().fluentPut("id", "u1000").fluentPut("userName", "管理员").fluentPut("deptId", "D100"));
            start.put("selectedDepts", List.of(new JSONObject().fluentPut("id", "D120")));
            start.getJSONObject("candidate").getJSONArray("roles").add(new JSONObject().fluentPut("id", "R01"));
            line(flow, 0).fluentPut("relateType", "cross").put("relateRange", "-1");
            line(flow, 1).put("relateType", "direct");
        });

        Node start = workFlow.getNodes().get(0);
        // With a candidate user, start's fields switch from the defaults seen in the first test
        // ("2" and "D100"). Its dept level is "3", its roles, role names and dept carry that
        // user's id, name and dept, and limitRoleType is "".
        assertThat(List.of(start.getDeptLevel(), start.getRoles(), start.getRoleNames(), start.getDeptId(), start.getLimitRoleType()))
                .containsExactly("3", "u1000", "管理员", "D100", "");
        Node approve = workFlow.getNodes().get(1);
        // Approve is not edited here, so this shows the test form's own settings. assignPerson
        // joins limitRoleType "6" and dept D120 with "|".
        assertThat(List.of(approve.getDeptLevel(), approve.getRoles(), approve.getRoleNames(), approve.getLimitRoleType(),
                approve.getAssignPerson(), approve.getAssignPersonName()))
                .containsExactly("1", "R02", "审批人", "6", "6|D120", "财务部");

        // Return lines are dropped by their 返回 name prefix, which leaves the two configured lines
        // in order.
        List<LinkLine> lines = workFlow.getLinkLines().stream().filter(line -> !line.getName().startsWith("返回"))
                .collect(Collectors.toList());
        // The cross line with range "-1" comes out as relate range "4" and jump grade "2", and the
        // direct line as "2" and "1".
        assertThat(lines).extracting(LinkLine::getRelateRange).containsExactly("4", "2");
        assertThat(lines).extracting(LinkLine::getJumpGrade).containsExactly("2", "1");
    }

    /** The WorkFlow of the test form's flow, changed first by change. */
    private static WorkFlow workFlow(Consumer<JSONObject> change) {
        JSONObject design = Forms.design("流程表单", null);
        JSONObject flow = design.getJSONArray("flowConfigs").getJSONObject(0).fluentPut("id", "flow-1");
        change.accept(flow);
        FormDesign formDesign = new FormDesign();
        formDesign.setId("form-1");
        formDesign.setFlowConfigs(List.of(Document.parse(flow.toJSONString())));
        FlowConfig flowConfig = FormDesignCoverter.covertBSONToFlowConfigs(formDesign).get(0);
        return new FormDesignToWorkFlowHandler().handler(formDesign, flowConfig);
    }

    private static JSONObject node(JSONObject flow, int index) {
        return flow.getJSONArray("nodes").getJSONObject(index);
    }

    private static JSONObject line(JSONObject flow, int index) {
        return flow.getJSONArray("lines").getJSONObject(index);
    }
}
