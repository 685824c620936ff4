package stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the workflow designer (sinoform.workflowDesignServerUri → /workflowDesign/...), as
 * FlowDesignManager calls it: saveNewWorkFlow creates a flow definition and answers its id,
 * saveFlow stores its nodes and lines (table FLOW_DEF, read by WorkflowStandIn), and getOrgTree
 * answers the candidate tree (roles, depts, users) from the UIAS tables.
 */
public class FlowDesignStandIn {

    public static Http.Router router(String context) {
        return new Http.Router(context)
                .on("/flowService/saveNewWorkFlow", FlowDesignStandIn::saveNewWorkFlow)
                .on("/flowService/saveFlow", FlowDesignStandIn::saveFlow)
                .on("/flexService/getOrgTree", FlowDesignStandIn::orgTree);
    }

    private static Object saveNewWorkFlow(Http.Request r) throws Exception {
        JSONObject answer = new JSONObject(true);
        if (r.get("name").isEmpty()) {
            answer.put("result", "0");
            answer.put("message", "流程名称不能为空");
            return answer;
        }
        String id = Db.newId();
        Db.update("INSERT INTO FLOW_DEF (ID, FORM, NAME, SYS_ID, ORG_ID, STARTUPTIME) VALUES (?, ?, ?, ?, ?, ?)",
                id, r.get("form"), r.get("name"), r.get("sysId"), r.get("orgId"), r.get("startupTime"));
        answer.put("result", "1");
        answer.put("id", id);
        return answer;
    }

    /** Stores the whole WorkFlow (nodes, linkLines); a definition not created before is created. */
    private static Object saveFlow(Http.Request r) throws Exception {
        JSONObject answer = new JSONObject(true);
        String id = r.get("id");
        if (id.isEmpty() || r.json.getJSONArray("nodes") == null) {
            answer.put("result", "0");
            answer.put("message", "流程id或节点为空");
            return answer;
        }
        if (Db.update("UPDATE FLOW_DEF SET FORM = ?, NAME = ?, BODY = ? WHERE ID = ?", r.get("form"), r.get("name"), r.text(), id) == 0) {
            Db.update("INSERT INTO FLOW_DEF (ID, FORM, NAME, STARTUPTIME, BODY) VALUES (?, ?, ?, ?, ?)",
                    id, r.get("form"), r.get("name"), r.get("startupTime"), r.text());
        }
        answer.put("result", "1");
        answer.put("id", id);
        return answer;
    }

    /**
     * Children of tree node `id` for picking candidates. type 1: the roles of the system sysId;
     * type 2: depts below `id` (top depts when empty); type 3: the sub-depts and members of dept `id`.
     */
    private static Object orgTree(Http.Request r) throws Exception {
        String type = r.get("type");
        String id = r.get("id");
        List<JSONObject> nodes = new ArrayList<>();
        if ("1".equals(type)) {
            for (Map<String, Object> role : Db.query("SELECT * FROM SYS_FLOW_ROLE WHERE (? = '' OR SUB_ID = ?) AND ISVISIBLE = '1'"
                    + " ORDER BY ROLEID", r.get("sysId"), r.get("sysId"))) {
                nodes.add(node((String) role.get("ROLEID"), (String) role.get("ROLENAME"), "role", false, true, "", (String) role.get("DPLVID")));
            }
            return nodes;
        }
        String superId = id.isEmpty() ? "0" : id;
        for (Map<String, Object> dept : Db.query("SELECT D.*, (SELECT COUNT(*) FROM SYS_FLOW_DEPT C WHERE C.SUPERID = D.DEPTID) AS CHILDREN,"
                + " (SELECT COUNT(*) FROM SYS_USER_DPRB M WHERE M.DEPTID = D.DEPTID) AS MEMBERS"
                + " FROM SYS_FLOW_DEPT D WHERE D.SUPERID = ? ORDER BY D.ORDER_NO", superId)) {
            boolean branch = ((Number) dept.get("CHILDREN")).longValue() > 0 || ("3".equals(type) && ((Number) dept.get("MEMBERS")).longValue() > 0);
            nodes.add(node((String) dept.get("DEPTID"), (String) dept.get("DEPTNAME"), "dept", branch, "2".equals(type),
                    (String) dept.get("TREE_ID"), (String) dept.get("DPLVID")));
        }
        Map<String, Object> parent = UiasStandIn.dept(superId);
        if ("3".equals(type) && parent != null) {
            for (JSONObject user : UiasStandIn.usersOfDepts(List.of(superId))) {
                nodes.add(node(user.getString("id"), user.getString("name"), "user", false, true,
                        (String) parent.get("TREE_ID"), (String) parent.get("DPLVID")));
            }
        }
        return nodes;
    }

    private static JSONObject node(String id, String name, String nodeType, boolean branch, boolean selectable, String treeId, String level) {
        JSONObject node = new JSONObject(true);
        node.put("id", id);
        node.put("name", name);
        node.put("nodeType", nodeType);
        node.put("isBranch", String.valueOf(branch));
        node.put("isLoad", branch ? "0" : "1");
        node.put("isSelect", selectable ? "1" : "0");
        node.put("treeId", treeId);
        node.put("deptlevel", level);
        return node;
    }
}
