package com.sylarix.testsupport;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.service.FormRoleService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.resource.manager.ResourceManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.mockito.Mockito;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A realistic workflow form design for tests: main fields field_1..field_4, a child form field_5
 * (field_6, field_7) and one flow 开始 (dept D100) → 审批 (role R02 in D120) → 结束, designed by u1000
 * of D100 (seed of the stand-in). publish() saves and publishes it through the REST endpoints.
 */
public final class Forms {
    public static final String P = "/apis/intellisense-form";

    private Forms() {
    }

    /** An application of u1000; answers {id, resourceId, …}. */
    public static JSONObject application(MockMvc mvc, String title) throws Exception {
        return send(mvc, post(P + "/application"), JSON.parseObject("{\"createUserId\":\"u1000\",\"createUserName\":\"管理员\"}")
                .fluentPut("title", title));
    }

    /** The design of a form in application (or standalone when application is null). */
    public static JSONObject design(String title, JSONObject application) {
        JSONObject form = JSON.parseObject("""
                {"createUserId":"u1000","createUserName":"管理员","createDeptId":"D100","createDeptName":"示例集团","formType":1,
                 "formConfig":{"form":{"labelWidth":"160","layout":"vertical"},"items":[
                  {"id":"field_1","fieldName":"field_1","title":"事由","type":"input","width":"24","layoutFormField":false},
                  {"id":"field_2","fieldName":"field_2","title":"说明","type":"textarea","width":"24","layoutFormField":false},
                  {"id":"field_3","fieldName":"field_3","title":"金额","type":"numberInput","width":"12","layoutFormField":false},
                  {"id":"field_4","fieldName":"field_4","title":"日期","type":"datepicker","width":"12","layoutFormField":false},
                  {"id":"field_5","fieldName":"field_5","title":"明细","type":"form","width":"24","isSubform":true,"layoutFormField":false,
                   "children":[{"id":"field_6","fieldName":"field_6","title":"项目","type":"input","owner":"field_5","layoutFormField":false},
                               {"id":"field_7","fieldName":"field_7","title":"小计","type":"numberInput","owner":"field_5","layoutFormField":false}]}]},
                 "flowConfigs":[{"flowName":"审批流程","deptScope":[{"id":"D100","title":"示例集团"}],
                  "nodes":[{"id":"start","type":"startevent","name":"开始","x":480.0,"y":60.0,
                            "candidate":{"depts":[{"id":"D100","deptName":"示例集团"}],"roles":[],"users":[]},
                            "nodeOperation":[{"id":"save","name":"保存","enabled":true},{"id":"submit","name":"发送","enabled":true}]},
                           {"id":"approve","type":"usertask","name":"审批","x":480.0,"y":180.0,"idea":"optional",
                            "candidate":{"depts":[],"roles":[{"id":"R02","roleName":"审批人"}],"users":[]},
                            "selectedDepts":[{"id":"D120","title":"财务部"}],
                            "nodeOperation":[{"id":"submit","name":"发送","enabled":true},{"id":"back","name":"退回","enabled":true},
                                             {"id":"end","name":"办结","enabled":true}]},
                           {"id":"end","type":"endevent","name":"结束","x":480.0,"y":300.0}],
                  "lines":[{"id":"toApprove","title":"送审批","sourceRef":"start","targetRef":"approve","path":[[560.0,100.0],[560.0,180.0]]},
                           {"id":"toEnd","title":"办结","sourceRef":"approve","targetRef":"end","isNeedBack":"0","path":[[560.0,220.0],[560.0,300.0]]}]}],
                 "viewers":[{"id":"u1000","userName":"管理员","deptId":"D100","deptName":"示例集团"}]}""");
        form.put("title", title);
        JSONObject position = new JSONObject().fluentPut("position", "child").fluentPut("ext", "flow");
        if (application == null) {
            position.put("reference", "0");
        } else {
            form.put("applicationId", application.getString("id"));
            position.put("reference", application.getString("resourceId"));
        }
        form.put("navigationPosition", position);
        return form;
    }

    /**
     * The same form without a workflow (formType 2) and its viewers: R01 submits and manages its own
     * records, R02 views all, R03 manages all and u1001 manages those of D120. Its flow config keeps
     * only the field permissions (start node) that detail reads, under an id of its own.
     */
    public static JSONObject noFlowDesign(String title, JSONObject application) {
        JSONObject form = design(title, application).fluentPut("formType", 2).fluentPut("permission", JSON.parseObject("""
                {"manageAll":[{"type":"role","id":"R03","name":"部门负责人"}],"manageSelf":[{"type":"role","id":"R01","name":"起草人"}],
                 "submit":[{"type":"role","id":"R01","name":"起草人"}],"view":[{"type":"role","id":"R02","name":"审批人"}],
                 "deptManagerViewers":[{"deptId":"D120","deptName":"财务部","users":[{"id":"u1001","userName":"张三"}]}]}"""));
        form.getJSONObject("navigationPosition").put("ext", "noFlow");
        form.remove("viewers");
        form.getJSONArray("flowConfigs").getJSONObject(0).fluentPut("id", "nf" + System.nanoTime()).remove("lines");
        form.getJSONArray("flowConfigs").getJSONObject(0).getJSONArray("nodes").subList(1, 3).clear();
        return form;
    }

    /** Saves and publishes the design; answers the published form (id, tableName, child tableName, flow id). */
    public static JSONObject publish(MockMvc mvc, JSONObject design) throws Exception {
        return send(mvc, post(P + "/formDesign/pub"), send(mvc, post(P + "/formDesign"), design));
    }

    /** Sends body as JSON, expects 200 and answers the JSON object. */
    public static JSONObject send(MockMvc mvc, MockHttpServletRequestBuilder request, Object body) throws Exception {
        String answer = mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        awaitPushes(mvc);
        return JSON.parseObject(answer);
    }

    /**
     * Runs call while the resource centre answers every publish with a failure, then lets the real
     * answers through again.
     */
    public static void whileResourceCentreFails(MockMvc mvc, Callable<?> call) throws Exception {
        ApplicationContext context = mvc.getDispatcherServlet().getWebApplicationContext();
        ResourceManager real = context.getBean(ResourceManager.class);
        ResourceManager failing = Mockito.spy(real);
        Mockito.doReturn(new JSONObject().fluentPut("status", "0").fluentPut("msg", "资源中心不可用")).when(failing).sendResource(Mockito.any());
        List<Object> users = List.of(AopTestUtils.getUltimateTargetObject(context.getBean(ResourceService.class)),
                AopTestUtils.getUltimateTargetObject(context.getBean(FormRoleService.class)));
        users.forEach(user -> ReflectionTestUtils.setField(user, "resourceManager", failing));
        // the stored models are told apart by their time, to the second: the refused publish gets one of its own
        for (long second = System.currentTimeMillis() / 1000; System.currentTimeMillis() / 1000 == second; ) {
            Thread.sleep(10);
        }
        try {
            call.call();
        } finally {
            users.forEach(user -> ReflectionTestUtils.setField(user, "resourceManager", real));
        }
    }

    /**
     * Waits for the pushes that the calls so far handed to the "pushResourceThread" executor: it runs
     * them one after another, so they are done when an empty task given after them is.
     */
    public static void awaitPushes(MockMvc mvc) throws Exception {
        mvc.getDispatcherServlet().getWebApplicationContext().getBean("pushResourceThread", ThreadPoolTaskExecutor.class)
                .submit(() -> { }).get();
    }
}
