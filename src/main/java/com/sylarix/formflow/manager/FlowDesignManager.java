/*
 * Calls a remote workflow service over HTTP for a signed-in user: it creates a workflow record for
 * a form design, saves that workflow's nodes and routes, and fetches candidate participants. Each
 * method builds a request body and attaches the caller's SSO id as a cookie whose name comes from
 * configuration. It then posts to a URL supplied by UrlBuild, logs the request and reply, and
 * reads the reply. Apart from injected configuration and collaborators, the methods share no
 * state.
 */
package com.sylarix.formflow.manager;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSON;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.handle.FormDesignToWorkFlowHandler;
import com.sylarix.formflow.model.CandidateModel;
import com.sylarix.formflow.model.NewWorkFlow;
import com.sylarix.formflow.model.WorkFlow;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FlowDesignManager {
    Logger logger = LoggerFactory.getLogger(getClass());
    @Value("${configs.systemId}")
    public String sysId;

    @Autowired
    private UrlBuild urlBuild;
    @Value("${sso.cookieName}")
    private String cookieName;
    @Autowired
    private FormDesignToWorkFlowHandler formDesignToWorkFlowHandler;


    /**
     * Gives back the id from the reply only when its "result" path reads "1"; any other result
     * returns null instead of throwing, so callers must check for null.
     */
    public String saveNewWorkFlow(FormDesign formDesign,FlowConfig flowConfig,String ssoid){
        String saveNewWorkFlowUrl = urlBuild.getSaveNewWorkFlowUrl();
        String id = null;
        NewWorkFlow newWorkFlow = new NewWorkFlow();
        newWorkFlow.setForm(formDesign.getId());
        newWorkFlow.setName(flowConfig.getFlowName());
        // Records the startup as today's date alone, with no time of day.
        newWorkFlow.setStartupTime(DateTime.now().toDateStr());
        newWorkFlow.setSysId(formDesign.getSysId());
        newWorkFlow.setOrgId(formDesign.getCreateDeptId());
        String paramBody = JSONUtil.toJsonStr(newWorkFlow);
        logger.info("创建工作流接口：请求url:{},参数:{}",saveNewWorkFlowUrl,paramBody);
        // The cookie carries the caller's SSO id, so the remote service handles the call under
        // that user's session.
        HttpCookie cookie = new HttpCookie(this.cookieName, ssoid);
        String responseStr = HttpRequest.post(saveNewWorkFlowUrl)
                .body(paramBody)
                .contentType("application/json;charset=UTF-8")
                .cookie(cookie)
                .execute().body();

        logger.info("创建工作流接口：返回参数："+responseStr);
        JSON response = JSONUtil.parse(responseStr);
        if("1".equals(response.getByPath("result",String.class))){
            id = response.getByPath("id",String.class);
        }
        return id;
    }

    /**
     * Turns the design and flow configuration into a WorkFlow through the handler and posts it as
     * JSON. It reports failure only by throwing.
     */
    public void saveOrUpdate(FormDesign formDesign, FlowConfig flowConfig, String ssoid) {
        String saveFlowUrl = urlBuild.getSaveFlowUrl();
        WorkFlow workFlow = formDesignToWorkFlowHandler.handler(formDesign,flowConfig);

        String paramBody = JSONUtil.toJsonStr(workFlow);
        logger.info("修改保存工作流节点和路由信息接口：请求url:{},参数:{}",saveFlowUrl,paramBody);
        HttpCookie httpCookie = new HttpCookie(this.cookieName, ssoid);
        String responseStr = HttpRequest.post(saveFlowUrl)
                .body(paramBody)
                .contentType("application/json;charset=UTF-8")
                .cookie(httpCookie)
                .execute().body();
        logger.info("修改保存工作流节点和路由信息接口：返回报文:{}",responseStr);
        // An empty reply is treated as a missing permission to create workflows rather than as a
        // network fault.
        if(StrUtil.isEmpty(responseStr)) throw new RuntimeException("工作流返回报文为空，请确认当前账号有工作流创建权限");
        JSONObject responseJson = JSONObject.parseObject(responseStr);
        // Only an explicit "0" fails; a reply whose "result" is missing or holds any other value
        // counts as success.
        if("0".equals(responseJson.getString("result"))){
            throw new RuntimeException("工作流数据保存更新失败");
        }
    }


    /**
     * Sends the configured system id from this bean, not a form's own, together with the caller's
     * query fields.
     */
    public List<CandidateModel> getCandidate(String ssoid,String id,String type,String nodeType,String userid,String orgId) {
        String orgTreeUrl = urlBuild.getOrgTreeUrl();
        Map<String,Object> paramBody = new HashMap<>();
        paramBody.put("id",id);
        paramBody.put("type",type);
        paramBody.put("userid",userid);
        paramBody.put("sysId",this.sysId);
        paramBody.put("orgId",orgId);
        paramBody.put("nodeType",nodeType);
        logger.info("参与人调用:请求rul："+orgTreeUrl);
        logger.info("参与人调用:请求报文："+JSONObject.toJSONString(paramBody));
        HttpCookie httpCookie = new HttpCookie(this.cookieName, ssoid);
        // Unlike the other two calls, the parameters go as form fields rather than a JSON body.
        String responseStr = HttpRequest.post(orgTreeUrl).form(paramBody).cookie(httpCookie).execute().body();
        logger.info("参与人调用:返回报文："+responseStr);
        // The reply must be a JSON array of candidate objects.
        List<CandidateModel> resultList = JSONArray.parseArray(responseStr,CandidateModel.class);
        return resultList;
    }
}
