/*
 * Test helper shared by the application and menu tests. It wraps a MockMvc and a ResourceManager
 * and sends JSON requests to the application, group and form endpoints, calling Forms.awaitPushes
 * after each send before handing back the result. Responses are parsed with fastjson. Names and
 * creator ids carry a per-instance tag, so each helper sees only its own data. resources() reads
 * the resource tree straight from ResourceManager, so tests can compare it with what the endpoints
 * built.
 */
package com.sylarix.bff.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Steps of the application jobs as a user takes them, through the program's endpoints, and a
 * look at the resource tree of the UIAS stand-in.
 */
class AppJobs {
    /**
     * Prefix of every program endpoint these tests call.
     */
    static final String P = "/apis/intellisense-form";

    private final MockMvc mvc;
    private final ResourceManager resourceManager;
    /** Unique per run, so names and users do not meet earlier runs' data */
    final String tag = IdUtil.simpleUUID().substring(0, 8);

    AppJobs(MockMvc mvc, ResourceManager resourceManager) {
        this.mvc = mvc;
        this.resourceManager = resourceManager;
    }

    ResultActions send(MockHttpServletRequestBuilder request, Object body) throws Exception {
        // fastjson serializes the body and it is sent as JSON whatever its Java type; checking the
        // status is left to the caller.
        ResultActions result = mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
        // Runs after every request, before the result goes back to the caller.
        Forms.awaitPushes(mvc);
        return result;
    }

    static JSONObject json(ResultActions result) throws Exception {
        // Expects the response body to be a single JSON object.
        return JSON.parseObject(text(result));
    }

    JSONArray array(String url) throws Exception {
        // Fails the test unless the GET answers 200, then parses the body as a JSON array.
        return JSON.parseArray(text(mvc.perform(get(url)).andExpect(status().isOk())));
    }

    static String text(ResultActions result) throws Exception {
        // Reads the body explicitly as UTF-8, so Chinese titles and messages compare as sent.
        return result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    static JSONObject obj(Object... keysAndValues) {
        // The true flag keeps insertion order, so keys serialize in the order given.
        JSONObject object = new JSONObject(true);
        // Arguments come in key and value pairs with String keys: obj("a", 1, "b", 2) gives
        // {"a":1,"b":2}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    JSONObject createApplication(String title) throws Exception {
        // The title and the creator u-<tag> both carry the tag, so listing by creator finds only
        // this instance's applications.
        return json(send(post(P + "/application"), obj("title", title + tag, "createUserId", "u-" + tag))
                .andExpect(status().isOk()));
    }

    JSONObject addGroup(JSONObject application, String name) throws Exception {
        // Places the group as a child of the application's resource, with ext set to group.
        return json(send(post(P + "/group"), obj("name", name + tag, "resourceId", application.getString("resourceId"),
                "order", "child", "ext", "group", "applicationId", application.getString("id"))).andExpect(status().isOk()));
    }

    /** A form without workflow placed at the reference resource; dept D100 may use and view it */
    JSONObject createNoFlowForm(JSONObject application, String reference, String position, String title) throws Exception {
        // The two fields are field_1 of type input and field_2 of type numberInput; the
        // field-value tests rely on these ids and types.
        JSONObject form = JSONObject.parseObject("{'formType':2,'formConfig':{'items':[{'id':'field_1','fieldName':'field_1','title':'物品','type':'input'},"
                + "{'id':'field_2','fieldName':'field_2','title':'数量','type':'numberInput'}]},"
                + "'permission':{'submit':[{'type':'dept','id':'D100'}],'view':[{'type':'dept','id':'D100'}]}}");
        form.put("title", title + tag);
        form.put("applicationId", application.getString("id"));
        // reference is the resource id to place against, and position says how to place it, for
        // example child or after.
        form.put("navigationPosition", obj("reference", reference, "position", position, "ext", "noFlow"));
        return json(send(post(P + "/formDesign"), form).andExpect(status().isOk()));
    }

    JSONObject publishNoFlowForm(JSONObject application, String reference, String position, String title) throws Exception {
        JSONObject form = createNoFlowForm(application, reference, position, title);
        // Creates the design first, then sends the returned design to the publish endpoint and
        // returns the published form.
        return json(send(post(P + "/formNotWorkflowData/pub"), form).andExpect(status().isOk()));
    }

    /** The stand-in's resources of this system by resource id */
    Map<String, ResourceInfoModel> resources() {
        // Passes null to getResourceMenu and keys the list by resource id; a duplicate resource id
        // would make toMap throw.
        List<ResourceInfoModel> all = resourceManager.getResourceMenu(null).getResourceInfo();
        return all.stream().collect(Collectors.toMap(ResourceInfoModel::getResourceId, Function.identity()));
    }
}
