/*
 * Serves each workflow path from local tables: the router hands state-changing paths to handlers
 * wrapped in Db.tx, and those handlers build an Action whose statements run here and are also
 * collected for the answer. Instance state sits in FLOW_INFO.STATE as "1" running, "2" ended or
 * "3" suspended, and flow definitions are parsed from the JSON BODY column of FLOW_DEF. Send, send
 * back, hand over, take back and finish add FLOW_WFLOG rows that the course, status and
 * return-line candidate lookups read back; suspend and resume add none.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the workflow engine (sinoform.workflowServerUri → /workflow/...), as WorkFlowManager
 * calls it. A plain engine over the H2 tables FLOW_INFO (instances), FLOW_WRITE (todo items),
 * FLOW_READ (done items) and FLOW_WFLOG (the course), running the definitions saved through
 * FlowDesignStandIn: the first send creates an instance, a send moves it along a saved line to the
 * chosen participants (`node[].nodes[].nodes[].{id,deptId}`), or asked with flag `selectoption`
 * answers the lines out of the current node with their candidates. Send back, take back, hand over,
 * finish, suspend and resume change the same state. Every state-changing answer carries `flag`
 * ("1" = done) and the `read`/`write` SQL on FLOW_READ/FLOW_WRITE that made the change here, for
 * the program to replay on its own tables.
 */
public class WorkflowStandIn {
    private static final String RUNNING = "1", ENDED = "2", SUSPENDED = "3";
    private static final Pattern ORDER_BY = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static Http.Router router(String context) {
        return new Http.Router(context)
                .on("/outcontrol/doWorkFlowBean", r -> Db.tx(() -> toFlow(r)))
                .on("/processdata/getWRCount", r -> Http.text(Db.one("SELECT COUNT(*) AS N FROM (" + listSql(r, false) + ")",
                        listArgs(r)).get("N")))
                .on("/processdata/getHadDone", WorkflowStandIn::list)
                .on("/processdata/getWaitDo", WorkflowStandIn::list)
                .on("/processdata/getWriteVoById", r -> writeVo(r.get("workitemid")))
                .on("/processdata/getReadVoById", r -> readVo(r.get("workitemid")))
                .on("/processdata/getWfleveConfig", r -> wfleveConfig(r.get("workitemid")))
                .on("/processdata/getCurState", r -> curState(r.get("workitemid")))
                .on("/processdata/getFlowcourse", r -> course(r.get("fileTypeId", "workflowId"), r.get("recordId")))
                .on("/processdata/getFlowStatus", r -> status(r.get("workflowId", "fileTypeId"), r.get("recordId")))
                .on("/processdata/getDataBySql", r -> Http.text(dataBySql(r.get("sql"))))
                .on("/proceecontrol/isCanJumpWfleve", r -> Http.text(canJump(r.get("workitemid"))))
                .on("/proceecontrol/jumpToWfleveJson", r -> Db.tx(() -> jump(r)))
                .on("/proceecontrol/canCancel", r -> Http.text(canCancel(r.get("workitemid"))))
                .on("/proceecontrol/cancelFlowJson", r -> Db.tx(() -> cancel(r.get("workitemid"))))
                .on("/proceecontrol/appointToOther", r -> Db.tx(() -> appoint(r)))
                .on("/proceecontrol/cleanUp", r -> Db.tx(() -> cleanUp(r)))
                .on("/proceecontrol/setSignFlag", r -> Http.text(Db.update("UPDATE FLOW_WRITE SET SIGNFLAG = '1' WHERE ID = ?",
                        r.get("workitemid")) > 0))
                .on("/proceecontrol/suspendFlow", r -> Db.tx(() -> suspend(r.get("workitemid"))))
                .on("/proceecontrol/resumeFlow", r -> Db.tx(() -> resume(r.get("workitemid"))));
    }

    // ---- definitions ----

    /** A saved flow definition: the WorkFlow body of saveFlow. */
    private static class Flow {
        final String id;
        final JSONObject body;

        Flow(String id, JSONObject body) {
            this.id = id;
            this.body = body;
        }

        List<JSONObject> nodes() {
            return body.getJSONArray("nodes").toJavaList(JSONObject.class);
        }

        List<JSONObject> lines() {
            JSONArray lines = body.getJSONArray("linkLines");
            return lines == null ? new ArrayList<>() : lines.toJavaList(JSONObject.class);
        }

        JSONObject node(String nodeId) {
            return nodes().stream().filter(n -> n.getString("id").equals(nodeId)).findFirst().orElse(null);
        }

        JSONObject line(String lineId) {
            return lines().stream().filter(l -> l.getString("id").equals(lineId)).findFirst().orElse(null);
        }

        JSONObject start() {
            return nodes().stream().filter(n -> "1".equals(n.getString("isStart")) || "1".equals(n.getString("type"))).findFirst().orElse(null);
        }

        boolean isEnd(String nodeId) {
            JSONObject node = node(nodeId);
            return node != null && "2".equals(node.getString("type"));
        }

        String label(String nodeId) {
            JSONObject node = node(nodeId);
            return node == null ? "" : node.getString("label");
        }
    }

    private static Flow flow(String workflowId) throws Exception {
        Map<String, Object> row = Db.one("SELECT BODY FROM FLOW_DEF WHERE ID = ?", workflowId);
        return row == null || row.get("BODY") == null ? null : new Flow(workflowId, JSON.parseObject((String) row.get("BODY")));
    }

    // ---- state-changing actions ----

    /** The read/write SQL of one action: each statement is run here and sent back for replay. */
    private static class Action {
        final JSONArray read = new JSONArray();
        final JSONArray write = new JSONArray();

        void read(String sql) throws Exception {
            Db.raw(sql);
            read.add(sql);
        }

        void write(String sql) throws Exception {
            Db.raw(sql);
            write.add(sql);
        }

        JSONObject answer() {
            JSONObject answer = new JSONObject(true);
            answer.put("flag", "1");
            answer.put("message", "ok");
            answer.put("read", read);
            answer.put("write", write);
            answer.put("accRead", new JSONArray());
            return answer;
        }
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("flag", "0");
        answer.put("message", message);
        answer.put("read", new JSONArray());
        answer.put("write", new JSONArray());
        return answer;
    }

    private static String q(Object value) {
        return "'" + String.valueOf(value == null ? "" : value).replace("'", "''") + "'";
    }

    private static String insert(String table, Map<String, Object> row) {
        return "insert into " + table + "(" + String.join(",", row.keySet()) + ") values("
                + row.values().stream().map(WorkflowStandIn::q).collect(Collectors.joining(",")) + ")";
    }

    private static Map<String, Object> todoItem(String id) throws Exception {
        return Db.one("SELECT * FROM FLOW_WRITE WHERE ID = ?", id);
    }

    private static Map<String, Object> info(Object workflowInfoId) throws Exception {
        return Db.one("SELECT * FROM FLOW_INFO WHERE WORKFLOWINFOID = ?", workflowInfoId);
    }

    /** A course entry for an action taken on `item` (a todo item, or the draft on the first send). */
    private static String log(Map<String, Object> info, Map<String, Object> item, String operateName, String idea, String toNames) throws Exception {
        String logId = Db.newId();
        Db.update("INSERT INTO FLOW_WFLOG (LOGID, WORKFLOWINFOID, WORKFLOWID, RECORDID, WFLEVELID, WFLEVENAME, USERID, USERNAME, DEPTID,"
                        + " DEPTNAME, OPERATENAME, IDEA, RECEIVETIME, OPERATETIME, TONAMES, PREUSERID, PREDEPTID, PREWFLEVELID,"
                        + " PREUSERNAME, PREWFLEVENAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                logId, info.get("WORKFLOWINFOID"), info.get("WORKFLOWID"), info.get("RECORDID"), item.get("WFLEVEID"),
                item.get("WFLEVENAME"), item.get("USERID"), item.get("USERNAME"), item.get("DEPTID"), item.get("DEPTNAME"),
                operateName, idea, item.get("RECEIVETIME"), RemoteStandIn.now(), toNames, item.get("PREUSERID"),
                item.get("PREDEPTID"), item.get("PREWFLEVELID"), item.get("PREUSERNAME"), item.get("PREWFLEVENAME"));
        return logId;
    }

    /** The acting user's done item for the action `logId` (replacing their older one on the record). */
    private static void done(Action action, Map<String, Object> info, Map<String, Object> item, String logId) throws Exception {
        action.read("delete from FLOW_READ where FILETYPEID=" + q(info.get("WORKFLOWID")) + " and DEPTID=" + q(item.get("DEPTID"))
                + " and USERID=" + q(item.get("USERID")) + " and RECORDID=" + q(info.get("RECORDID")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", Db.newId());
        common(row, info);
        row.put("WFLEVEID", item.get("WFLEVEID"));
        row.put("WFLEVENAME", item.get("WFLEVENAME"));
        row.put("READTIME", RemoteStandIn.now());
        row.put("STATTAG", "1");
        row.put("LOGID", logId);
        row.put("DEPTID", item.get("DEPTID"));
        row.put("DEPTNAME", item.get("DEPTNAME"));
        row.put("USERID", item.get("USERID"));
        row.put("USERNAME", item.get("USERNAME"));
        row.put("DRAFTUSER", info.get("DRAFTUSER"));
        row.put("DRAFTDEPT", info.get("DRAFTDEPT"));
        action.read(insert("FLOW_READ", row));
    }

    private static void common(Map<String, Object> row, Map<String, Object> info) {
        row.put("WORKFLOWINFOID", info.get("WORKFLOWINFOID"));
        row.put("WORKFLOWID", info.get("WORKFLOWID"));
        row.put("FILETYPEID", info.get("WORKFLOWID"));
        row.put("WORKFLOWNAME", info.get("WORKFLOWNAME"));
        row.put("TITLE", info.get("TITLE"));
        row.put("RECORDID", info.get("RECORDID"));
        row.put("FORMURL", info.get("FORMURL"));
        row.put("SYS_ID", info.get("SYS_ID"));
        row.put("ATTR", "intellisenseForm");
    }

    /** A new todo item at node for user/dept, whose previous step is `pre` (PREUSERID… or the item's own fields). */
    private static Map<String, Object> todo(Action action, Map<String, Object> info, String nodeId, String nodeName, String userId,
                                            String deptId, String logId, Object[] pre) throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", Db.newId());
        common(row, info);
        row.put("WFLEVEID", nodeId);
        row.put("WFLEVENAME", nodeName);
        row.put("RECEIVETIME", RemoteStandIn.now());
        row.put("STATTAG", "1");
        row.put("LOGID", logId);
        row.put("SIGNFLAG", "0");
        row.put("DEPTID", deptId);
        row.put("DEPTNAME", UiasStandIn.deptName(deptId));
        row.put("USERID", userId);
        row.put("USERNAME", UiasStandIn.userName(userId));
        row.put("PREUSERID", pre[0]);
        row.put("PREDEPTID", pre[1]);
        row.put("PREWFLEVELID", pre[2]);
        row.put("PREUSERNAME", pre[3]);
        row.put("PREWFLEVENAME", pre[4]);
        row.put("DRAFTUSER", info.get("DRAFTUSER"));
        row.put("DRAFTDEPT", info.get("DRAFTDEPT"));
        action.write(insert("FLOW_WRITE", row));
        return row;
    }

    /** The step `item` as the previous step of the items it sends. */
    private static Object[] stepOf(Map<String, Object> item) {
        return new Object[]{item.get("USERID"), item.get("DEPTID"), item.get("WFLEVEID"), item.get("USERNAME"), item.get("WFLEVENAME")};
    }

    /** The previous step that `item` itself came from. */
    private static Object[] preOf(Map<String, Object> item) {
        return new Object[]{item.get("PREUSERID"), item.get("PREDEPTID"), item.get("PREWFLEVELID"), item.get("PREUSERNAME"), item.get("PREWFLEVENAME")};
    }

    private static void finish(Action action, Map<String, Object> info) throws Exception {
        action.write("delete from FLOW_WRITE where WORKFLOWINFOID=" + q(info.get("WORKFLOWINFOID")));
        action.read("update FLOW_READ set STATTAG='4' where RECORDID=" + q(info.get("RECORDID")));
        Db.update("UPDATE FLOW_INFO SET STATE = ?, ENDTIME = ? WHERE WORKFLOWINFOID = ?", ENDED, RemoteStandIn.now(), info.get("WORKFLOWINFOID"));
    }

    /**
     * doWorkFlowBean. Without workitemid it starts from the draft (start node) of flow workflowid;
     * with it, it acts on that todo item. flag selectoption answers the next lines and candidates.
     */
    private static Object toFlow(Http.Request r) throws Exception {
        JSONObject para = r.json;
        String workItemId = r.get("workitemid");
        Map<String, Object> info;
        Map<String, Object> item;
        Flow flow;
        if (workItemId.isEmpty()) {
            flow = flow(r.get("workflowid"));
            if (flow == null || flow.start() == null) {
                return fail("流程未发布或没有开始节点：" + r.get("workflowid"));
            }
            if (Db.one("SELECT WORKFLOWINFOID FROM FLOW_INFO WHERE WORKFLOWID = ? AND RECORDID = ? AND STATE <> ?",
                    flow.id, r.get("recordid"), ENDED) != null) {
                return fail("该数据已在流程中");
            }
            Map<String, Object> def = Db.one("SELECT * FROM FLOW_DEF WHERE ID = ?", flow.id);
            String deptId = r.get("deptid").isEmpty() ? defaultDept(r.get("userid")) : r.get("deptid");
            info = new LinkedHashMap<>();
            info.put("WORKFLOWINFOID", Db.newId());
            info.put("WORKFLOWID", flow.id);
            info.put("WORKFLOWNAME", def.get("NAME"));
            info.put("RECORDID", r.get("recordid"));
            info.put("FORMURL", r.get("formDesignId").isEmpty() ? def.get("FORM") : r.get("formDesignId"));
            info.put("SYS_ID", r.get("sysid"));
            info.put("TITLE", r.get("title").isEmpty() ? def.get("NAME") : r.get("title"));
            info.put("DRAFTUSER", r.get("userid"));
            info.put("DRAFTUSERNAME", r.get("username").isEmpty() ? UiasStandIn.userName(r.get("userid")) : r.get("username"));
            info.put("DRAFTDEPT", deptId);
            info.put("DRAFTWFLEVEID", flow.start().getString("id"));
            info.put("DRAFTWFLEVENAME", flow.start().getString("label"));
            info.put("STATE", RUNNING);
            info.put("CREATETIME", RemoteStandIn.now());
            item = new LinkedHashMap<>();
            item.put("WFLEVEID", info.get("DRAFTWFLEVEID"));
            item.put("WFLEVENAME", info.get("DRAFTWFLEVENAME"));
            item.put("USERID", info.get("DRAFTUSER"));
            item.put("USERNAME", info.get("DRAFTUSERNAME"));
            item.put("DEPTID", deptId);
            item.put("DEPTNAME", UiasStandIn.deptName(deptId));
            item.put("RECEIVETIME", info.get("CREATETIME"));
        } else {
            item = todoItem(workItemId);
            if (item == null) {
                return fail("待办不存在或已办理：" + workItemId);
            }
            info = info(item.get("WORKFLOWINFOID"));
            if (!RUNNING.equals(info.get("STATE"))) {
                return fail("流程已撤办或已办结");
            }
            flow = flow((String) info.get("WORKFLOWID"));
        }
        String nodeId = (String) item.get("WFLEVEID");
        if ("selectoption".equals(r.get("flag"))) {
            return options(flow, info, item, workItemId.isEmpty());
        }

        // the chosen lines: the target node of each, and its participants
        JSONArray routes = para.getJSONArray("node");
        if (routes == null || routes.isEmpty()) {
            return fail("请选择流转路由");
        }
        String endNode = null;
        Map<String, List<String[]>> sends = new LinkedHashMap<>(); // node → {userId, deptId}
        for (int i = 0; i < routes.size(); i++) {
            JSONObject route = routes.getJSONObject(i);
            JSONArray targets = route.getJSONArray("nodes");
            String target = route.getString("nextWfleveId");
            JSONObject line = flow.line(String.valueOf(route.getString("id")));
            if ((target == null || target.isEmpty()) && line != null) {
                target = line.getJSONObject("toNode").getString("id");
            }
            if ((target == null || target.isEmpty()) && targets != null && !targets.isEmpty()) {
                target = targets.getJSONObject(0).getString("id");
            }
            if (flow.node(target) == null) {
                return fail("流程中没有节点：" + target);
            }
            if (flow.isEnd(target)) {
                endNode = target;
                continue;
            }
            for (int j = 0; targets != null && j < targets.size(); j++) {
                JSONObject targetNode = targets.getJSONObject(j);
                String toNode = flow.node(targetNode.getString("id")) != null ? targetNode.getString("id") : target;
                JSONArray users = targetNode.getJSONArray("nodes");
                for (int k = 0; users != null && k < users.size(); k++) {
                    String userId = users.getJSONObject(k).getString("id");
                    String deptId = users.getJSONObject(k).getString("deptId");
                    if (UiasStandIn.user(userId) == null) {
                        return fail("办理人不存在：" + userId);
                    }
                    sends.computeIfAbsent(toNode, n -> new ArrayList<>())
                            .add(new String[]{userId, deptId == null || deptId.isEmpty() ? defaultDept(userId) : deptId});
                }
            }
        }
        if (endNode == null && sends.isEmpty()) {
            return fail("请选择下一步办理人");
        }

        if (workItemId.isEmpty()) {
            Db.update("INSERT INTO FLOW_INFO (" + String.join(",", info.keySet()) + ") VALUES ("
                    + info.keySet().stream().map(k -> "?").collect(Collectors.joining(",")) + ")", info.values().toArray());
        }
        Action action = new Action();
        JSONArray received = new JSONArray();
        String toNames;
        if (endNode != null) {
            toNames = "结束流程";
            received.add(receiver(toNames, endNode, flow.label(endNode)));
        } else {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, List<String[]>> send : sends.entrySet()) {
                String nodeNames = names(send.getValue());
                names.add(nodeNames);
                received.add(receiver(nodeNames, send.getKey(), flow.label(send.getKey())));
            }
            toNames = String.join(",", names);
        }
        String logId = log(info, item, endNode != null ? "办结" : "发送", r.get("idea"), toNames);
        done(action, info, item, logId);
        if (!workItemId.isEmpty()) {
            action.write("delete from FLOW_WRITE where ID=" + q(workItemId));
        }
        if (endNode != null) {
            finish(action, info);
        } else {
            for (Map.Entry<String, List<String[]>> send : sends.entrySet()) {
                for (String[] user : send.getValue()) {
                    todo(action, info, send.getKey(), flow.label(send.getKey()), user[0], user[1], logId, stepOf(item));
                }
            }
        }
        JSONObject answer = action.answer();
        answer.put("endFlag", endNode != null ? "1" : "0");
        answer.put("workflowInfoId", info.get("WORKFLOWINFOID"));
        answer.put("wfleveid", nodeId);
        answer.put("userid", item.get("USERID"));
        answer.put("recordid", info.get("RECORDID"));
        answer.put("node", received);
        return answer;
    }

    private static JSONObject receiver(String names, String nodeId, String nodeName) {
        JSONObject receiver = new JSONObject(true);
        receiver.put("receiveName", names);
        receiver.put("wfleveId", nodeId);
        receiver.put("wfleveName", nodeName);
        return receiver;
    }

    /** The names of {userId, deptId} pairs, comma-separated. */
    private static String names(List<String[]> users) throws Exception {
        List<String> names = new ArrayList<>();
        for (String[] user : users) {
            names.add(UiasStandIn.userName(user[0]));
        }
        return String.join(",", names);
    }

    private static String defaultDept(String userId) throws Exception {
        List<Map<String, Object>> depts = UiasStandIn.deptRowsOfUser(userId);
        return depts.isEmpty() ? "" : (String) depts.get(0).get("DEPTID");
    }

    /**
     * The lines out of the item's node, each with its target node and candidates (flag
     * "selectdept"). On the first send the lines to the end node are left out: the program adds
     * those itself.
     */
    private static JSONObject options(Flow flow, Map<String, Object> info, Map<String, Object> item, boolean firstSend) throws Exception {
        String nodeId = (String) item.get("WFLEVEID");
        JSONArray routes = new JSONArray();
        for (JSONObject line : flow.lines()) {
            if (!nodeId.equals(line.getJSONObject("fromNode").getString("id"))) {
                continue;
            }
            JSONObject target = flow.node(line.getJSONObject("toNode").getString("id"));
            if (target == null || (firstSend && flow.isEnd(target.getString("id")))) {
                continue;
            }
            boolean end = flow.isEnd(target.getString("id"));
            JSONObject targetNode = new JSONObject(true);
            targetNode.put("id", target.getString("id"));
            targetNode.put("name", target.getString("label"));
            targetNode.put("nodes", end ? new ArrayList<>() : candidates(target, line, info));
            JSONObject route = new JSONObject(true);
            route.put("disabled", false);
            route.put("fileTypeId", flow.id);
            route.put("nextWfleveId", target.getString("id"));
            route.put("id", line.getString("id"));
            route.put("name", line.getString("name"));
            route.put("wfleveId", nodeId);
            route.put("isMuch", "false");
            route.put("nextWfleveType", end ? "2" : "3");
            route.put("isSelect", "false");
            route.put("ismucheck", "7");
            route.put("nodes", List.of(targetNode));
            routes.add(route);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("flag", "selectdept");
        answer.put("message", "ok");
        answer.put("workflowInfoId", firstSend ? "" : info.get("WORKFLOWINFOID"));
        answer.put("wfleveid", nodeId);
        answer.put("wfleveName", item.get("WFLEVENAME"));
        answer.put("node", routes);
        return answer;
    }

    /**
     * Candidates of a node as designed: users ("3": roles = user ids, deptId = their depts), members
     * of depts ("2"), holders of roles ("1", limited by assignPerson "6|d1,d2"), else everyone. A
     * return line (controlExpress DOMAN) goes to whoever handled the target node before.
     */
    private static List<JSONObject> candidates(JSONObject node, JSONObject line, Map<String, Object> info) throws Exception {
        if ("DOMAN".equals(line.getString("controlExpress")) && info.get("WORKFLOWINFOID") != null) {
            List<JSONObject> before = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (Map<String, Object> log : Db.query("SELECT USERID, DEPTID FROM FLOW_WFLOG WHERE WORKFLOWINFOID = ? AND WFLEVELID = ?"
                    + " ORDER BY SEQ DESC", info.get("WORKFLOWINFOID"), node.getString("id"))) {
                if (seen.add(log.get("USERID") + "*" + log.get("DEPTID"))) {
                    before.add(UiasStandIn.candidate((String) log.get("USERID"), (String) log.get("DEPTID")));
                }
            }
            if (!before.isEmpty()) {
                return before;
            }
        }
        List<String> ids = split(node.getString("roles"));
        switch (String.valueOf(node.getString("deptLevel"))) {
            case "3":
                List<String> depts = split(node.getString("deptId"));
                List<JSONObject> users = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    users.add(UiasStandIn.candidate(ids.get(i), i < depts.size() ? depts.get(i) : defaultDept(ids.get(i))));
                }
                return users;
            case "2":
                return UiasStandIn.usersOfDepts(ids);
            case "1":
                String assign = node.getString("assignPerson");
                return UiasStandIn.usersOfRoles(ids, assign != null && assign.startsWith("6|") ? split(assign.substring(2)) : null);
            default:
                return UiasStandIn.usersOfDepts(null);
        }
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        for (String part : String.valueOf(text == null ? "" : text).split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    private static Object jump(Http.Request r) throws Exception {
        Map<String, Object> item = todoItem(r.get("workitemid"));
        if (item == null) {
            return fail("待办不存在或已办理");
        }
        Map<String, Object> info = info(item.get("WORKFLOWINFOID"));
        Flow flow = flow((String) info.get("WORKFLOWID"));
        String target = r.get("wfleveid");
        String[] participant = r.get("paticipant").split("\\*", 2);
        String userId = participant.length > 1 ? participant[1] : "";
        if (!RUNNING.equals(info.get("STATE")) || flow.node(target) == null || UiasStandIn.user(userId) == null) {
            return fail("无法退回到节点 " + target + "，办理人 " + r.get("paticipant"));
        }
        String deptId = participant[0].isEmpty() || "null".equals(participant[0]) ? defaultDept(userId) : participant[0];
        Action action = new Action();
        String logId = log(info, item, "退回", r.get("idea"), UiasStandIn.userName(userId));
        done(action, info, item, logId);
        action.write("delete from FLOW_WRITE where ID=" + q(item.get("ID")));
        todo(action, info, target, flow.label(target), userId, deptId, logId, stepOf(item));
        return action.answer();
    }

    /** A todo item can be sent back unless it is at the draft (start) node or has no previous step. */
    private static boolean canJump(String workItemId) throws Exception {
        Map<String, Object> item = todoItem(workItemId);
        if (item == null) {
            return false;
        }
        Map<String, Object> info = info(item.get("WORKFLOWINFOID"));
        return RUNNING.equals(info.get("STATE")) && item.get("PREWFLEVELID") != null && !item.get("PREWFLEVELID").toString().isEmpty()
                && !item.get("WFLEVEID").equals(info.get("DRAFTWFLEVEID"));
    }

    /**
     * A done item can be taken back while every open item of its instance is one it sent (same
     * log) and none of them has been signed for.
     */
    private static boolean canCancel(String readId) throws Exception {
        Map<String, Object> read = Db.one("SELECT * FROM FLOW_READ WHERE ID = ?", readId);
        if (read == null || !RUNNING.equals(info(read.get("WORKFLOWINFOID")).get("STATE"))) {
            return false;
        }
        List<Map<String, Object>> open = Db.query("SELECT * FROM FLOW_WRITE WHERE WORKFLOWINFOID = ?", read.get("WORKFLOWINFOID"));
        return !open.isEmpty() && open.stream().allMatch(w -> read.get("LOGID").equals(w.get("LOGID")) && !"1".equals(w.get("SIGNFLAG")));
    }

    private static Object cancel(String readId) throws Exception {
        if (!canCancel(readId)) {
            return fail("待办数据已签收，无法收回");
        }
        Map<String, Object> read = Db.one("SELECT * FROM FLOW_READ WHERE ID = ?", readId);
        Map<String, Object> info = info(read.get("WORKFLOWINFOID"));
        Map<String, Object> sent = Db.one("SELECT * FROM FLOW_WFLOG WHERE LOGID = ?", read.get("LOGID"));
        Action action = new Action();
        String logId = null;
        for (Map<String, Object> open : Db.query("SELECT * FROM FLOW_WRITE WHERE WORKFLOWINFOID = ?", info.get("WORKFLOWINFOID"))) {
            logId = log(info, open, "主动取回", "", (String) sent.get("USERNAME"));
            action.write("delete from FLOW_WRITE where ID=" + q(open.get("ID")));
        }
        action.read("delete from FLOW_READ where ID=" + q(readId));
        todo(action, info, (String) sent.get("WFLEVELID"), (String) sent.get("WFLEVENAME"), (String) sent.get("USERID"),
                (String) sent.get("DEPTID"), logId, preOf(sent));
        return action.answer();
    }

    private static Object appoint(Http.Request r) throws Exception {
        Map<String, Object> item = todoItem(r.get("workitemid"));
        JSONArray appointees = r.json.getJSONArray("appointuser");
        if (item == null || appointees == null || appointees.isEmpty() || !RUNNING.equals(info(item.get("WORKFLOWINFOID")).get("STATE"))) {
            return fail("待办不存在或没有转交人");
        }
        Map<String, Object> info = info(item.get("WORKFLOWINFOID"));
        List<String[]> users = new ArrayList<>();
        for (int i = 0; i < appointees.size(); i++) {
            String[] parts = appointees.getJSONObject(i).getString("user").split("\\*", 2);
            if (parts.length < 2 || UiasStandIn.user(parts[1]) == null) {
                return fail("转交人不存在：" + appointees.getJSONObject(i).getString("user"));
            }
            users.add(new String[]{parts[1], parts[0].isEmpty() ? defaultDept(parts[1]) : parts[0]});
        }
        Action action = new Action();
        String logId = log(info, item, "转交", "", names(users));
        done(action, info, item, logId);
        action.write("delete from FLOW_WRITE where ID=" + q(item.get("ID")));
        for (int i = 0; i < users.size(); i++) {
            Map<String, Object> row = todo(action, info, (String) item.get("WFLEVEID"), (String) item.get("WFLEVENAME"), users.get(i)[0],
                    users.get(i)[1], logId, preOf(item));
            if (i == 0) { // the first appointee keeps the item's id: the program reads the item back after a hand-over
                action.write("update FLOW_WRITE set ID=" + q(item.get("ID")) + " where ID=" + q(row.get("ID")));
            }
        }
        return action.answer();
    }

    private static Object cleanUp(Http.Request r) throws Exception {
        Map<String, Object> item = todoItem(r.get("workitemid"));
        if (item == null || !RUNNING.equals(info(item.get("WORKFLOWINFOID")).get("STATE"))) {
            return fail("待办不存在或流程不在流转中");
        }
        Map<String, Object> info = info(item.get("WORKFLOWINFOID"));
        Action action = new Action();
        String logId = log(info, item, "办结", r.get("idea"), "结束流程");
        done(action, info, item, logId);
        finish(action, info);
        JSONObject answer = action.answer();
        answer.put("endFlag", "1");
        return answer;
    }

    private static Object suspend(String workItemId) throws Exception {
        Map<String, Object> item = todoItem(workItemId);
        if (item == null || !RUNNING.equals(info(item.get("WORKFLOWINFOID")).get("STATE"))) {
            return fail("待办不存在或流程不在流转中");
        }
        Action action = new Action();
        action.write("update FLOW_WRITE set STATTAG='0' where WORKFLOWINFOID=" + q(item.get("WORKFLOWINFOID")));
        Db.update("UPDATE FLOW_INFO SET STATE = ? WHERE WORKFLOWINFOID = ?", SUSPENDED, item.get("WORKFLOWINFOID"));
        return action.answer();
    }

    /** Resumes the suspended instance of a todo item, or of a record (the program sends the form-data id). */
    private static Object resume(String id) throws Exception {
        Map<String, Object> item = todoItem(id);
        Map<String, Object> info = item != null ? info(item.get("WORKFLOWINFOID"))
                : Db.one("SELECT * FROM FLOW_INFO WHERE RECORDID = ? AND STATE = ? ORDER BY CREATETIME DESC", id, SUSPENDED);
        if (info == null || !SUSPENDED.equals(info.get("STATE"))) {
            return fail("没有已撤办的流程：" + id);
        }
        Action action = new Action();
        action.write("update FLOW_WRITE set STATTAG='1' where WORKFLOWINFOID=" + q(info.get("WORKFLOWINFOID")));
        Db.update("UPDATE FLOW_INFO SET STATE = ? WHERE WORKFLOWINFOID = ?", RUNNING, info.get("WORKFLOWINFOID"));
        return action.answer();
    }

    // ---- queries ----

    /**
     * The todo (type 1) or done (type 2) items of a user, filtered by sysId, receive/read time and
     * the raw SQL `condition` the program sends (with or without a leading "and", parentheses
     * closed), ordered by orderBy and paged by start/size.
     */
    private static String listSql(Http.Request r, boolean paged) {
        boolean todo = "1".equals(r.get("type"));
        String time = todo ? "RECEIVETIME" : "READTIME";
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(todo ? "FLOW_WRITE" : "FLOW_READ").append(" WHERE STATTAG <> '0'")
                .append(" AND (? = '' OR USERID = ?) AND (? = '' OR SYS_ID = ?)")
                .append(" AND (? = '' OR ").append(time).append(" >= ?) AND (? = '' OR ").append(time).append(" < ?)");
        String condition = r.get("condition").trim();
        if (condition.toLowerCase().startsWith("and ") || condition.toLowerCase().startsWith("and(")) {
            condition = condition.substring(3);
        }
        if (!condition.trim().isEmpty()) {
            long open = condition.chars().filter(c -> c == '(').count() - condition.chars().filter(c -> c == ')').count();
            sql.append(" AND (").append(condition).append(")".repeat((int) Math.max(open, 0))).append(")");
        }
        if (paged) {
            String orderBy = r.get("orderBy");
            sql.append(" ORDER BY ").append(ORDER_BY.matcher(orderBy).matches() ? orderBy : time + " DESC");
            String size = r.get("size", "rowNum");
            if (!size.isEmpty()) {
                sql.append(" LIMIT ").append(Integer.parseInt(size)).append(" OFFSET ").append(Integer.parseInt(r.get("start").isEmpty() ? "0" : r.get("start")));
            }
        }
        return sql.toString();
    }

    private static Object[] listArgs(Http.Request r) {
        String user = r.get("userid", "userId");
        String sysId = r.get("sysId", "sysid");
        String from = r.get("startTime", "beginTime");
        String to = r.get("endTime");
        return new Object[]{user, user, sysId, sysId, from, from, to, to};
    }

    private static Object list(Http.Request r) throws Exception {
        r.params.put("type", r.path.endsWith("getWaitDo") ? "1" : "2");
        List<JSONObject> rows = new ArrayList<>();
        for (Map<String, Object> row : Db.query(listSql(r, true), listArgs(r))) {
            rows.add(RemoteStandIn.lower(row));
        }
        return rows;
    }

    private static Object writeVo(String workItemId) throws Exception {
        Map<String, Object> item = todoItem(workItemId);
        if (item == null) {
            return Http.text("");
        }
        Map<String, Object> info = info(item.get("WORKFLOWINFOID"));
        JSONObject vo = RemoteStandIn.lower(item);
        vo.put("wfleveName", item.get("WFLEVENAME"));
        vo.put("preUserName", item.get("PREUSERNAME"));
        vo.put("preWfleveName", item.get("PREWFLEVENAME"));
        vo.put("draftWfleveId", info.get("DRAFTWFLEVEID"));
        vo.put("draftWfleveName", info.get("DRAFTWFLEVENAME"));
        vo.put("draftUserName", info.get("DRAFTUSERNAME"));
        vo.put("state", info.get("STATE"));
        return vo;
    }

    private static Object readVo(String readId) throws Exception {
        Map<String, Object> read = Db.one("SELECT * FROM FLOW_READ WHERE ID = ?", readId);
        if (read == null) {
            return Http.text("");
        }
        JSONObject vo = RemoteStandIn.lower(read);
        vo.put("state", info(read.get("WORKFLOWINFOID")).get("STATE"));
        return vo;
    }

    /** The node of a todo item; wfleveid is empty when the item no longer waits. */
    private static Object wfleveConfig(String workItemId) throws Exception {
        Map<String, Object> item = todoItem(workItemId);
        JSONObject config = new JSONObject(true);
        config.put("wfleveid", item == null ? "" : item.get("WFLEVEID"));
        if (item != null) {
            config.put("wfleveName", item.get("WFLEVENAME"));
            config.put("workflowinfoid", item.get("WORKFLOWINFOID"));
            config.put("recordid", item.get("RECORDID"));
        }
        return config;
    }

    private static Object curState(String workItemId) throws Exception {
        Map<String, Object> item = todoItem(workItemId);
        JSONObject state = new JSONObject(true);
        if (item != null) {
            state.put("recordid", item.get("RECORDID"));
            state.put("workflowinfoid", item.get("WORKFLOWINFOID"));
            state.put("workflowid", item.get("WORKFLOWID"));
            state.put("wfleveid", item.get("WFLEVEID"));
            state.put("wfleveName", item.get("WFLEVENAME"));
            state.put("state", info(item.get("WORKFLOWINFOID")).get("STATE"));
        }
        return state;
    }

    /** The course of a record: each action taken (staytime set), then the items still waiting. */
    private static Object course(String workflowId, String recordId) throws Exception {
        List<JSONObject> course = new ArrayList<>();
        for (Map<String, Object> log : Db.query("SELECT * FROM FLOW_WFLOG WHERE WORKFLOWID = ? AND RECORDID = ? ORDER BY SEQ", workflowId, recordId)) {
            JSONObject entry = RemoteStandIn.lower(log);
            entry.remove("seq");
            entry.put("staytime", stay((String) log.get("RECEIVETIME"), (String) log.get("OPERATETIME")));
            course.add(entry);
        }
        for (Map<String, Object> open : Db.query("SELECT * FROM FLOW_WRITE WHERE WORKFLOWID = ? AND RECORDID = ? ORDER BY RECEIVETIME", workflowId, recordId)) {
            JSONObject entry = new JSONObject(true);
            entry.put("wflevelid", open.get("WFLEVEID"));
            entry.put("wflevename", open.get("WFLEVENAME"));
            entry.put("userid", open.get("USERID"));
            entry.put("username", open.get("USERNAME"));
            entry.put("deptid", open.get("DEPTID"));
            entry.put("deptname", open.get("DEPTNAME"));
            entry.put("operatename", "0".equals(open.get("STATTAG")) ? "已撤办" : "待办");
            entry.put("receivetime", open.get("RECEIVETIME"));
            entry.put("operatetime", "");
            entry.put("staytime", "");
            course.add(entry);
        }
        return course;
    }

    private static String stay(String from, String to) {
        Duration d = Duration.between(LocalDateTime.parse(from, TIME), LocalDateTime.parse(to, TIME));
        return String.format("%d天%d小时%d分%d秒", d.toDays(), d.toHoursPart(), d.toMinutesPart(), d.toSecondsPart());
    }

    /** The state of a record's latest instance and of each node of its flow: passed, current or not reached. */
    private static Object status(String workflowId, String recordId) throws Exception {
        Map<String, Object> info = Db.one("SELECT * FROM FLOW_INFO WHERE WORKFLOWID = ? AND RECORDID = ? ORDER BY CREATETIME DESC", workflowId, recordId);
        JSONObject status = new JSONObject(true);
        status.put("workflowid", workflowId);
        status.put("recordid", recordId);
        String state = info == null ? "" : (String) info.get("STATE");
        status.put("workflowinfoid", info == null ? "" : info.get("WORKFLOWINFOID"));
        status.put("state", state);
        status.put("status", info == null ? "未发起" : RUNNING.equals(state) ? "流转中" : ENDED.equals(state) ? "已办结" : "已撤办");
        Set<String> passed = new LinkedHashSet<>();
        Set<String> current = new LinkedHashSet<>();
        if (info != null) {
            Db.query("SELECT WFLEVELID FROM FLOW_WFLOG WHERE WORKFLOWINFOID = ?", info.get("WORKFLOWINFOID")).forEach(l -> passed.add((String) l.get("WFLEVELID")));
            Db.query("SELECT WFLEVEID FROM FLOW_WRITE WHERE WORKFLOWINFOID = ?", info.get("WORKFLOWINFOID")).forEach(w -> current.add((String) w.get("WFLEVEID")));
        }
        Flow flow = flow(workflowId);
        List<JSONObject> nodes = new ArrayList<>();
        for (JSONObject node : flow == null ? new ArrayList<JSONObject>() : flow.nodes()) {
            String id = node.getString("id");
            JSONObject entry = new JSONObject(true);
            entry.put("id", id);
            entry.put("label", node.getString("label"));
            entry.put("type", node.getString("type"));
            entry.put("status", current.contains(id) ? "current" : passed.contains(id) || (ENDED.equals(state) && flow.isEnd(id)) ? "passed" : "");
            nodes.add(entry);
        }
        status.put("nodes", nodes);
        return status;
    }

    /** Runs a query over the engine's tables and answers Java's List<Map>.toString() text, keys in lower case. */
    private static String dataBySql(String sql) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> row : Db.raw(sql)) {
            Map<String, String> map = new LinkedHashMap<>();
            row.forEach((key, value) -> map.put(key.toLowerCase(), value == null ? null : String.valueOf(value)));
            rows.add(map);
        }
        return rows.toString();
    }
}
