/*
 * Runs a published form's workflow end to end over MockMvc and checks each action's result in four
 * places: the engine's JSON answers, the mirror tables SINOFORM_FLOW_READ and SINOFORM_FLOW_WRITE,
 * the form's data table read with JdbcTemplate, and the server at sinoform.workflowServerUri,
 * which is read directly with HttpUtil for sync pushes and delivered events. publish fills formId,
 * flowId and table, and record, saveBody and toFlow read those fields, so each test that builds
 * bodies must call publish first. Work item ids are always looked up again from the mirror tables
 * after an action, because sending, sending back and taking back create new rows.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Workflow actions through /workflow and the remote stand-in's engine, with u1001 (张三, D110)
 * drafting, u1002 (李四, D120, the approve node's only candidate) approving and u1003 (王五, D121)
 * taking over; what follows each action: the local mirror SINOFORM_FLOW_READ/WRITE, the sync
 * receiver, send-back records, ideas and the remote event listeners.
 */
@SpringBootTest
@AutoConfigureMockMvc
class WorkFlowControllerTest {

    /**
     * The workflow controller's base path, under the shared prefix P.
     */
    private static final String W = P + "/workflow";
    /**
     * Maps each test user id to {name, department id}. saveBody, toFlow and sendBack read index 0
     * as the name and index 1 as the department, so an id that is missing here makes USERS.get
     * return null and the array access throw.
     */
    private static final Map<String, String[]> USERS = Map.of(
            "u1001", new String[]{"张三", "D110"}, "u1002", new String[]{"李四", "D120"}, "u1003", new String[]{"王五", "D121"});

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Value("${sinoform.workflowServerUri}")
    private String remote;

    /**
     * JUnit 5 makes a new instance for each test method by default, so these three fields never
     * carry over from one test to the next.
     */
    private String formId;
    private String flowId;
    /**
     * The form's data table name; it is joined into the SQL text because a table name cannot be a
     * bind parameter.
     */
    private String table;

    @Test
    void sentBackSentAgainAndFinishedWithListsMirrorRecordsAndEvents() throws Exception {
        publish("报销审批");
        // The nanoTime suffix gives this run its own receiver path, so received only counts events
        // meant for this test.
        String path = "/receiver/event/wf" + System.nanoTime();
        listen(path, "FlowSendEvent", "FlowEndEvent");
        String r = record("出差北京");

        // asked for the next nodes, the engine offers the approve line with its candidate
        JSONObject options = Forms.send(mvc, post(W + "/toFlow"), toFlow(r, "", "u1001", null).fluentPut("flag", "selectoption"));
        // With flag "selectoption" and no node array, toFlow asks for the next nodes instead of
        // sending. The answer's flag is "selectdept", and the candidate users sit at
        // node[0].nodes[0].nodes.
        assertThat(options.getString("flag")).isEqualTo("selectdept");
        assertThat(options.getJSONArray("node").getJSONObject(0).getJSONArray("nodes").getJSONObject(0).getJSONArray("nodes"))
                .extracting(c -> ((JSONObject) c).getString("id")).containsExactly("u1002");

        // With a target user, the body carries the node array and the engine sends; flag "1" marks
        // success.
        JSONObject sent = Forms.send(mvc, post(W + "/toFlow"), toFlow(r, "", "u1001", "u1002"));
        assertThat(sent.getString("flag")).isEqualTo("1");
        assertThat(recordStatus(r)).isEqualTo("流转中");
        String todo = item("WRITE", r, "u1002");
        // CONCAT packs ATTR, STATTAG and PREUSERNAME into one string, so the single assertion
        // checks all three columns on u1002's new item.
        assertThat(jdbcTemplate.queryForObject("SELECT CONCAT(ATTR, ' ', STATTAG, ' ', PREUSERNAME) FROM SINOFORM_FLOW_WRITE WHERE ID = ?",
                String.class, todo)).isEqualTo("intellisenseForm 1 张三");
        // The sender keeps a READ row for the record it sent.
        assertThat(item("READ", r, "u1001")).isNotNull();

        // B's to-do: the engine's list of this form, the local condition list and the system-wide list
        JSONObject engineTodo = getJson(W + "/todoList?page=0&size=10&userId=u1002&formDesignId=" + formId);
        // The form was published in this test, so the engine's list for it holds exactly the one
        // item just sent.
        assertThat(engineTodo.getIntValue("totalElements")).isEqualTo(1);
        assertThat(engineTodo.getJSONArray("content").getJSONObject(0)).containsEntry("id", todo).containsEntry("recordid", r);
        JSONObject localTodo = getJson(W + "/todo-list-condition?page=0&size=10&userId=u1002&formDesignId=" + formId);
        assertThat(localTodo.getJSONArray("content").getJSONObject(0)).containsEntry("id", todo).containsEntry("field_1", "出差北京");
        // The system-wide list also holds items from other tests, so this only checks that the
        // item is among the first 100.
        assertThat(getJson(P + "/todo/todoList?page=0&size=100&userId=u1002&sort=receivetime").getJSONArray("content"))
                .anyMatch(row -> todo.equals(((JSONObject) row).getString("id")));

        // B keeps a temporary idea and sends it back: the idea becomes official, a send-back record is kept
        Forms.send(mvc, put(P + "/formData/" + r), saveBody(r, "出差北京", "u1002").fluentPut("workItemId", todo)
                .fluentPut("flowIdea", new JSONObject().fluentPut("content", "请补充说明")));
        perform(post(W + "/sendBack"), sendBack(todo, "u1002", "请补充说明"), status().isOk(), "成功");
        // Only one idea is stored, with type "1", even though the same text came both in the PUT
        // and in the send-back.
        assertThat(getArray(P + "/formData/ideas?id=" + r).toJavaList(JSONObject.class))
                .extracting(i -> i.getString("content") + " " + i.getString("type")).containsExactly("请补充说明 1");
        // Fields are from-user, to-user, from-node, to-node, reason and READED. The trailing 0
        // turns into 1 once the draft user sends again.
        assertThat(backRecords(r)).containsExactly("u1002 u1001 approve start 请补充说明 0");
        // The send-back gives u1001 a new WRITE item, which the next toFlow passes as its work
        // item.
        String again = item("WRITE", r, "u1001");
        assertThat(item("WRITE", r, "u1002")).isNull();
        assertThat(getArray(W + "/send-back?formDesignId=" + formId + "&userId=u1001&recordId=" + r).toJavaList(JSONObject.class))
                .extracting(b -> b.getString("fromUser") + " → " + b.getString("toUser")).containsExactly("李四 → 张三");
        // u1003 took no part in the send-back, so it sees no records for it.
        assertThat(getArray(W + "/send-back?formDesignId=" + formId + "&userId=u1003&recordId=" + r)).isEmpty();

        // A sends again: the record is read; B finishes
        Forms.send(mvc, post(W + "/toFlow"), toFlow(r, again, "u1001", "u1002"));
        // Resending updates the same record rather than adding one: the count stays at one and
        // READED flips from 0 to 1.
        assertThat(backRecords(r)).containsExactly("u1002 u1001 approve start 请补充说明 1");
        // The work item is looked up again because resending created a new WRITE row for u1002.
        perform(post(W + "/finishWork"), JSON.parseObject("{\"approvalStatus\":\"1\",\"userId\":\"u1002\",\"userName\":\"李四\"}")
                .fluentPut("workItemId", item("WRITE", r, "u1002")).fluentPut("formDesignId", formId), status().isOk(), "成功");
        assertThat(recordStatus(r)).isEqualTo("已办结");
        assertThat(jdbcTemplate.queryForObject("SELECT END_TIME FROM " + table + " WHERE ID = ?", String.class, r)).isNotEmpty();
        // Finishing removes every WRITE row of the record, and leaves one READ row per user with
        // STATTAG 4.
        assertThat(jdbcTemplate.queryForList("SELECT ID FROM SINOFORM_FLOW_WRITE WHERE RECORDID = ?", r)).isEmpty();
        assertThat(jdbcTemplate.queryForList("SELECT CONCAT(USER_ID, ' ', STATTAG) FROM SINOFORM_FLOW_READ WHERE RECORDID = ? ORDER BY USER_ID",
                String.class, r)).containsExactly("u1001 4", "u1002 4");

        // The flow course lists all four actions in order: send, send back, send, finish.
        assertThat(getArray(W + "/flowCourse?workFlowId=" + flowId + "&id=" + r).toJavaList(JSONObject.class))
                .extracting(c -> c.getString("username") + " " + c.getString("operatename"))
                .containsExactly("张三 发送", "李四 退回", "张三 发送", "李四 办结");
        assertThat(getJson(W + "/flowStatus?workFlowId=" + flowId + "&id=" + r).getString("status")).isEqualTo("已办结");
        JSONObject done = getJson(W + "/doneList?page=0&size=10&userId=u1002&formDesignId=" + formId);
        assertThat(done.getJSONArray("content").getJSONObject(0)).containsEntry("recordid", r).containsEntry("draftUserName", "张三");
        assertThat(getJson(W + "/done-list-condition?page=0&size=10&userId=u1002&formDesignId=" + formId).getJSONArray("content")
                .getJSONObject(0)).containsEntry("recordid", r).containsEntry("stattag", "4");
        assertThat(getJson(P + "/todo/doneList?page=0&size=100&userId=u1001").getJSONArray("content"))
                .anyMatch(row -> r.equals(((JSONObject) row).getString("recordid")));

        // each action's SQL went to the sync receiver, once its push was done; the sends and the finish to the listener
        Forms.awaitPushes(mvc);
        // Only pushes whose fromId is this form are counted, because the receiver also keeps
        // pushes from other tests. awaitPushes runs first so that the count is stable.
        assertThat(JSON.parseArray(HttpUtil.get("http://" + remote + "/receiver/sync")).toJavaList(JSONObject.class).stream()
                .filter(push -> formId.equals(push.getString("fromId"))).count()).isEqualTo(4);
        // Three events are expected: one FlowSendEvent for each of u1001's two sends and one
        // FlowEndEvent. The send-back produces none, since the listener only subscribes to those
        // two classes. The lines are sorted because asynchronous delivery does not keep order.
        assertThat(received(path, 3).stream().map(e -> e.getString("eventClassName").replace("com.sylarix.sdk.event.", "") + " "
                + e.getJSONObject("formValue").getJSONObject("data").getString("status") + " " + e.getString("userId")).sorted())
                .containsExactly("FlowEndEvent 已办结 u1002", "FlowSendEvent 流转中 u1001", "FlowSendEvent 流转中 u1001");
    }

    /**
     * Covers take-back and its refusal after the item is opened, send-back to the draft,
     * hand-over, suspend and resume, and a send that ends the flow.
     */
    @Test
    void takenBackHandedOverSuspendedResumedAndTheRefusals() throws Exception {
        publish("收回转交");
        String r = record("出差上海");
        Forms.send(mvc, post(W + "/toFlow"), toFlow(r, "", "u1001", "u1002"));
        // Take-back uses the sender's READ item and answers "ok". u1001 gets a new WRITE draft
        // item, and u1002's item is removed.
        perform(post(W + "/takeBack"), new JSONObject().fluentPut("workItemId", item("READ", r, "u1001")), status().isOk(), "ok");
        String draft = item("WRITE", r, "u1001");
        assertThat(item("WRITE", r, "u1002")).isNull();
        // The course keeps the send, marks it as taken back and adds a new pending step.
        assertThat(getArray(W + "/flowCourse?workFlowId=" + flowId + "&id=" + r).toJavaList(JSONObject.class))
                .extracting(c -> c.getString("operatename")).containsExactly("发送", "被回收", "待办");
        // The item is back at the start node, so sending it back is refused with 400.
        perform(post(W + "/sendBack"), sendBack(draft, "u1001", "x"), status().isBadRequest(), "工作流判断当前节点无法退回");

        // once B has opened it, A can no longer take it back; B sends it back to the draft
        Forms.send(mvc, post(W + "/toFlow"), toFlow(r, draft, "u1001", "u1002"));
        String todo = item("WRITE", r, "u1002");
        // Reading the form data with u1002's work item counts as opening it, and after that the
        // sender's take-back is refused.
        getJson(P + "/formData/" + r + "?formDesignId=" + formId + "&workItemId=" + todo + "&userId=u1002&deptId=D120");
        perform(post(W + "/takeBack"), new JSONObject().fluentPut("workItemId", item("READ", r, "u1001")), status().isBadRequest(),
                "待办数据签收，无法主动收回");
        // The send-back to the draft leaves the same kind of record, from approve to start,
        // unread.
        perform(post(W + "/send-back-to-draft"), sendBack(todo, "u1002", "退回起草人"), status().isOk(), "成功");
        assertThat(backRecords(r)).containsExactly("u1002 u1001 approve start 退回起草人 0");

        // B hands it over to u1003, under the same work item
        Forms.send(mvc, post(W + "/toFlow"), toFlow(r, item("WRITE", r, "u1001"), "u1001", "u1002"));
        todo = item("WRITE", r, "u1002");
        // toUserId starts equal to userId so that the first request hits the self-transfer
        // refusal.
        JSONObject appoint = JSON.parseObject("{\"userId\":\"u1002\",\"toUserId\":\"u1002\",\"toDeptId\":\"D120\"}").fluentPut("workItemId", todo);
        perform(post(W + "/appointWork"), appoint, status().isBadRequest(), "无法转交给自己");
        // fluentPut changes appoint in place, so the second request keeps the same workItemId and
        // only the target differs.
        perform(post(W + "/appointWork"), appoint.fluentPut("toUserId", "u1003").fluentPut("toDeptId", "D121"), status().isOk(), "转交成功");
        // The hand-over keeps the work item id and only changes its USER_ID to u1003.
        assertThat(item("WRITE", r, "u1003")).isEqualTo(todo);
        assertThat(getJson(W + "/todoList?page=0&size=10&userId=u1003&formDesignId=" + formId).getJSONArray("content").getJSONObject(0))
                .containsEntry("id", todo).containsEntry("deptid", "D121");
        assertThat(getJson(W + "/todo-list-condition?page=0&size=10&userId=u1003&formDesignId=" + formId).getJSONArray("content")
                .getJSONObject(0)).containsEntry("id", todo);

        // suspended and resumed
        perform(get(W + "/suspendFlow?formDesignId=" + formId + "&formDataId=" + r + "&workItemId=" + todo), null, status().isOk(), "成功");
        // Suspending sets the record's status and sets the item's STATTAG to 0; resuming puts
        // STATTAG back to 1.
        assertThat(recordStatus(r)).isEqualTo("已撤办");
        assertThat(jdbcTemplate.queryForObject("SELECT STATTAG FROM SINOFORM_FLOW_WRITE WHERE ID = ?", String.class, todo)).isEqualTo("0");
        assertThat(getJson(W + "/flowStatus?workFlowId=" + flowId + "&id=" + r).getString("status")).isEqualTo("已撤办");
        // A second suspend of the suspended flow answers 400.
        perform(get(W + "/suspendFlow?formDesignId=" + formId + "&formDataId=" + r + "&workItemId=" + todo), null, status().isBadRequest(), "失败");
        perform(get(W + "/resumeFlow?formDesignId=" + formId + "&formDataId=" + r), null, status().isOk(), "成功");
        assertThat(recordStatus(r)).isEqualTo("流转中");
        assertThat(jdbcTemplate.queryForObject("SELECT STATTAG FROM SINOFORM_FLOW_WRITE WHERE ID = ?", String.class, todo)).isEqualTo("1");

        // u1003 sends it to the end node: the send ends the flow
        JSONObject toEnd = toFlow(r, todo, "u1003", null).fluentPut("node", JSON.parseArray("[{\"id\":\"toEnd\",\"nextWfleveId\":\"end\"}]"));
        // toFlow is called with a null target so that no approve node is added, and the node array
        // then points at the end node. endFlag "1" reports that the flow ended.
        assertThat(Forms.send(mvc, post(W + "/toFlow"), toEnd).getString("endFlag")).isEqualTo("1");
        assertThat(recordStatus(r)).isEqualTo("已办结");
        assertThat(jdbcTemplate.queryForObject("SELECT END_TIME FROM " + table + " WHERE ID = ?", String.class, r)).isNotEmpty();
        // the engine refuses to resume an ended flow, and the record keeps its status
        perform(get(W + "/resumeFlow?formDesignId=" + formId + "&formDataId=" + r), null, status().isBadRequest(), "失败");
        assertThat(recordStatus(r)).isEqualTo("已办结");
    }

    @Test
    void testPostEventGoesToTheListenersOfThatEvent() throws Exception {
        String path = "/receiver/event/test" + System.nanoTime();
        listen(path, "FlowEndEvent");
        perform(post("/sinoform/server/apis/testPostEvent?eventName=com.sylarix.sdk.event.FlowEndEvent"), null, status().isOk(), "成功");
        JSONObject event = received(path, 1).get(0);
        assertThat(event).containsEntry("eventClassName", "com.sylarix.sdk.event.FlowEndEvent");
        // The sample event carries an idea whose content is checked here.
        assertThat(event.getJSONObject("workFlowIdea").getString("content")).isEqualTo("同意");
        // The base Event class has no subscribers. The call still answers 200, and the message
        // names the class.
        perform(post("/sinoform/server/apis/testPostEvent?eventName=com.sylarix.sdk.event.Event"), null, status().isOk(),
                "没有找到事件[com.sylarix.sdk.event.Event]的订阅者");
        // a class that is no remote event is not made from the sample
        assertThatThrownBy(() -> mvc.perform(post("/sinoform/server/apis/testPostEvent?eventName=com.sylarix.form.flow.event.SendFlowEvent")))
                .hasRootCauseInstanceOf(ClassCastException.class);
    }

    /** Registers a listener of the events at the stand-in's receiver path. */
    private void listen(String path, String... events) throws Exception {
        // Each registration gets its own group from nanoTime, and short event names get the
        // com.sylarix.sdk.event package in front.
        JSONObject client = new JSONObject().fluentPut("group", "g" + System.nanoTime()).fluentPut("host", remote.split(":")[0])
                .fluentPut("port", Integer.valueOf(remote.split(":")[1])).fluentPut("path", path).fluentPut("eventListeners",
                        Stream.of(events).map(e -> Map.of("eventClassName", "com.sylarix.sdk.event." + e)).collect(Collectors.toList()));
        perform(post("/sinoform/server/apis/registerEventListener"), client, status().isOk(), "ok");
    }

    /** The events received at path, once there are `count` of them (they are posted asynchronously). */
    private List<JSONObject> received(String path, int count) throws Exception {
        // Starts empty so that the loop runs at least once.
        List<JSONObject> events = List.of();
        // Polls up to 50 times, 100 ms apart, which is about five seconds. If fewer than count
        // events arrive, it returns what it last read and lets the caller's assertion report the
        // shortfall.
        for (int i = 0; i < 50 && events.size() < count; i++) {
            Thread.sleep(100);
            events = JSON.parseArray(HttpUtil.get("http://" + remote + path)).toJavaList(JSONObject.class);
        }
        return events;
    }

    /**
     * Publishes a design under the title and keeps its id, its first flow config's id and its
     * table name for the other helpers.
     */
    private void publish(String title) throws Exception {
        JSONObject form = Forms.publish(mvc, Forms.design(title, null));
        formId = form.getString("id");
        flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        table = form.getString("tableName");
    }

    /** A draft of u1001; answers its id. */
    private String record(String title) throws Exception {
        return Forms.send(mvc, post(P + "/formData"), saveBody(null, title, "u1001")).getString("id");
    }

    /**
     * The form values always name u1001 as the drafter, and status is draft only when id is null.
     * The operator appears only in operationUser. searchValues is a separate copy made by
     * serialising and parsing values again, so later changes to one do not reach the other.
     */
    private JSONObject saveBody(String id, String title, String operator) {
        JSONObject values = new JSONObject().fluentPut("field_1", title).fluentPut("field_5", new JSONArray()).fluentPut("workflowid", flowId)
                .fluentPut("status", id == null ? "草稿" : "流转中").fluentPut("userId", "u1001").fluentPut("userName", "张三")
                .fluentPut("deptId", "D110").fluentPut("deptName", "办公室");
        String[] user = USERS.get(operator);
        JSONObject operationUser = new JSONObject().fluentPut("userId", operator).fluentPut("userName", user[0]).fluentPut("deptId", user[1])
                .fluentPut("deptNameAll", "示例集团");
        return new JSONObject().fluentPut("id", id).fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", operationUser);
    }

    /** A toFlow body of user on workItem (empty from the draft), sending to the approve node's user `to`. */
    private JSONObject toFlow(String record, String workItem, String user, String to) {
        // workItem is "" for a send from the draft.
        JSONObject body = new JSONObject().fluentPut("formDesignId", formId).fluentPut("recordid", record).fluentPut("workflowid", flowId)
                .fluentPut("workitemid", workItem).fluentPut("userid", user).fluentPut("username", USERS.get(user)[0])
                .fluentPut("deptid", USERS.get(user)[1]).fluentPut("title", "出差");
        // With no target, no node array is added. Callers use this for the "selectoption" query
        // and for the end-node send, where they set node themselves.
        if (to != null) {
            body.put("node", JSON.parseArray("[{\"id\":\"toApprove\",\"nextWfleveId\":\"approve\",\"nodes\":[{\"id\":\"approve\",\"nodes\":"
                    + "[{\"id\":\"" + to + "\",\"deptId\":\"" + USERS.get(to)[1] + "\"}]}]}]"));
        }
        return body;
    }

    /**
     * Body shared by /sendBack and /send-back-to-draft.
     */
    private static JSONObject sendBack(String workItem, String user, String idea) {
        return new JSONObject().fluentPut("workItemId", workItem).fluentPut("userId", user).fluentPut("userName", USERS.get(user)[0])
                .fluentPut("idea", idea);
    }

    /** The id of user's item on the record in SINOFORM_FLOW_READ or _WRITE, or null. */
    private String item(String kind, String record, String user) {
        // kind is joined into the table name, READ or WRITE. With several rows only the first is
        // returned, and with no ORDER BY the database chooses which one.
        List<String> ids = jdbcTemplate.queryForList("SELECT ID FROM SINOFORM_FLOW_" + kind + " WHERE RECORDID = ? AND USER_ID = ?",
                String.class, record, user);
        return ids.isEmpty() ? null : ids.get(0);
    }

    private String recordStatus(String record) {
        // queryForObject throws when the record row is missing, so a wrong record id fails the
        // test here.
        return jdbcTemplate.queryForObject("SELECT STATUS FROM " + table + " WHERE ID = ?", String.class, record);
    }

    private List<String> backRecords(String record) {
        // CONCAT_WS joins the six columns with spaces, and the rows are ordered by send-back time.
        return jdbcTemplate.queryForList("SELECT CONCAT_WS(' ', FROM_USER_ID, TO_USER_ID, FROM_NODE_ID, TO_NODE_ID, REASON, READED) FROM "
                + "SINO_FORM_SEND_BACK_RECORDS WHERE RECORD_ID = ? ORDER BY SEND_BACK_TIME", String.class, record);
    }

    /**
     * Without a body the request gets no content type. The whole response body must equal answer
     * exactly.
     */
    private void perform(MockHttpServletRequestBuilder request, JSONObject body, ResultMatcher status, String answer) throws Exception {
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body.toJSONString());
        }
        mvc.perform(request).andExpect(status).andExpect(content().string(answer));
    }

    private JSONObject getJson(String url) throws Exception {
        return JSON.parseObject(getText(url));
    }

    private JSONArray getArray(String url) throws Exception {
        return JSON.parseArray(getText(url));
    }

    private String getText(String url) throws Exception {
        // Expects 200 and decodes as UTF-8 explicitly, because the answers contain Chinese text.
        return mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
