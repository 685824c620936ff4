/*
 * Wraps every call to an external workflow service. Each public method builds a request from an
 * endpoint supplied by UrlBuild, encodes its parameters, issues one GET or POST through Hutool,
 * logs the exchange and turns the body into a fastjson object, a SimpleFlowActionResponse, a
 * boolean or the raw string. getCurrentFlowInfo composes SQL and sends it through getDataBySql,
 * whose row conversion it partly reverses. getDoneWorkItemList makes one extra ResourceManager
 * lookup per returned row, and syncWorkItems hands SQL lists to PushSqlManager. Apart from the
 * injected beans and sysId, the methods share no state.
 */
package com.sylarix.formflow.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.bean.PushSqlBeanAO;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.model.CurrentWriteInfo;
import com.sylarix.core.model.FormDesign;
import com.sylarix.formflow.models.SimpleFlowActionResponse;
import com.sylarix.intellisenseform.utils.MapHelpers;
import com.sylarix.pushsql.manager.PushSqlManager;
import com.sylarix.resource.manager.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 工作流调用
 */
@Component
public class WorkFlowManager {

    private static final Logger log = LoggerFactory.getLogger(WorkFlowManager.class);
    /**
     * 表示接口返回成功
     */
    private static final String RESPONSE_RESULT_SUCC = "1";
    private static final String RESPONSE_RESULT_KEY = "flag";

    @Autowired
    public ResourceManager resourceManager;
    @Autowired
    public PushSqlManager pushSqlManager;
    @Autowired
    public UrlBuild urlBuild;
    /**
     * Comes from the configs.systemId property; toFlow and getFlowStatus send it with their
     * requests.
     */
    @Value("${configs.systemId}")
    public String sysId;

    /**
     * 对查询参数值进行UrlEncode编码
     */
    private static String encodeParam(String value) {
        // Callers concatenate the result into a query string, so a null id becomes the literal
        // text null, as in workitemid=null.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this exception is not expected in practice; it is
            // rethrown unchecked rather than logged.
            throw new IllegalStateException(e);
        }
    }


    /**
     * 流转
     */
    public JSONObject toFlow(JSONObject param){

        //添加系统id
        param.put("sysid", sysId);

        // The caller's param has just received sysid, so the caller's own object keeps it. If
        // encoding threw, para would stay null and the query would read para=null.
        String para = null;
        try {
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The whole JSON goes in the query string, not the body, even though the request is a POST
        // with a JSON content type; for example {"a":1} becomes para=%7B%22a%22%3A1%7D.
        String url = String.format("%s?para=%s",urlBuild.getToFlowUrl(), para);

        log.info("工作流流转：请求：{}",url);
        log.info("工作流流转：请求参数：{}",param.toJSONString());

        String responseStr = HttpRequest.post(url).header(Header.CONTENT_TYPE, "application/json; charset=UTF-8")
                .execute().body();

        log.info("工作流流转：请求返回报文：" + responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * 获取待办/已办事项总数
     */
    public String getWRCount(JSONObject param) {
        String para = null;
        try {
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This endpoint reads the encoded JSON from a query key named param, whereas toFlow and
        // jumpWfWrite use para. The body is returned unparsed.
        String url = String.format("%s?param=%s", urlBuild.getWriteOrReadCountUrl(), para);
        log.info("获取待办已办事先总数：请求：{}",url);
        String responseStr = HttpRequest.get(url).execute().body();
        log.info("获取待办已办事项总数：请求返回报文：{}", responseStr);
        return responseStr;
    }

    /**
     * 获取已办事项列表
     */
    public List<BasicDBObject> getDoneWorkItemList(JSONObject param) {
        String para = null;
        try {
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("%s?param=%s", urlBuild.getDoneUrl(), para);
        log.info("已办列表：请求：{}",url);

        String responseStr = HttpRequest.get(url).execute().body();

        log.info("已办列表：请求返回报文：{}", responseStr);

        // parseArray gives null for a null or empty body, so the capacity falls back to 0 and the
        // empty check below skips the loop, returning an empty list.
        JSONArray jsonArray = JSONArray.parseArray(responseStr);
        List<BasicDBObject> basicDBObjectList = new ArrayList<>(jsonArray == null ? 0 : jsonArray.size());
        if(CollUtil.isNotEmpty(jsonArray)){
            jsonArray.forEach(item->{
                // The item is parsed twice: here as fastjson to read draftuser, and again below as
                // a BasicDBObject that keeps every original field and gains draftUserName.
                JSONObject temp = JSONObject.parseObject(item.toString());
                // 获取拟稿人信息
                String draftUser = temp.getString("draftuser");
                // Makes one remote user lookup per row, so a list of n items costs n extra calls.
                JSONObject userInfoJson = resourceManager.getUserInfoById(draftUser);
                JSONArray userInfoArr = JSONArray.parseArray(userInfoJson.getString("userInfo"));
                // The name comes from the first entry of the userInfo array in the lookup result.
                JSONObject userInfo = userInfoArr.getJSONObject(0);
                String username = userInfo.getString("userFullName");

                BasicDBObject basicDBObject = BasicDBObject.parse(item.toString());
                basicDBObject.put("draftUserName", username);
                basicDBObjectList.add(basicDBObject);
            });
        }

        return basicDBObjectList;
    }

    /**
     * 获取待办事项列表
     */
    public List<BasicDBObject> getTodeWorkItemList(JSONObject param) {
        String para = null;
        try {
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("%s?param=%s", urlBuild.getTodoUrl(), para);
        log.info("待办列表：请求参数：{}",url);

        String responseStr = HttpRequest.get(url).execute().body();

        log.info("待办列表：请求返回报文：{}", responseStr);

        JSONArray jsonArray = JSONArray.parseArray(responseStr);
        List<BasicDBObject> basicDBObjectList = new ArrayList<>(jsonArray == null ? 0 : jsonArray.size());
        if(CollUtil.isNotEmpty(jsonArray)){
            jsonArray.forEach(item->{
                // Unlike the done list, pending items are copied without a drafter-name lookup.
                basicDBObjectList.add(BasicDBObject.parse(item.toString()));
            });
        }
        return basicDBObjectList;
    }

    /**
     * 获取待办事项
     */
    public JSONObject getWriteVoById(String workItemId) {
        // The id is URL-encoded on its own, so a value containing & or = cannot split into extra
        // query parameters.
        String getWriteVoByIdUrl = urlBuild.getGetWriteVoByIdUrl()+"?workitemid="+encodeParam(workItemId);

        log.info("获取待办数据信息{}",getWriteVoByIdUrl);

        String responseStr = HttpRequest.get(getWriteVoByIdUrl).execute().body();

        log.info("获取待办数据信息:请求返回报文：{}", responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * Same shape as getWriteVoById against the read-item endpoint, without logging.
     */
    public JSONObject getReadVoById(String workItemId) {
        String getReadVoByIdUrl = urlBuild.getGetReadVoByIdUrl();
        String responseStr = HttpRequest.get(getReadVoByIdUrl+"?workitemid="+encodeParam(workItemId)).execute().body();
        return JSONObject.parseObject(responseStr);
    }

    /**
     * 根据待办事项获取工作流节点信息
     */
    public JSONObject getWfleveConfig(String workItemId){
        log.info("获取待办事项的节点信息，请求参数：{}",workItemId);

        String wfleveConfigUrl = urlBuild.getWfleveConfigUrl();

        String responseStr = HttpRequest.get(wfleveConfigUrl+"?workitemid="+encodeParam(workItemId)).execute().body();

        log.info("获取待办事项的节点信息，返回结果:{}",responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * 获取待办已办状态信息(办理过程查询）
     */
    public JSONArray getFlowCourse(String fileTypeId, String formValueId) {

        Map<String,Object> paramBody = new HashMap<>();
        paramBody.put("fileTypeId",fileTypeId);
        paramBody.put("recordId",formValueId);

        String flowCourseUrl = urlBuild.getFlowCourseUrl();

        // Hutool appends the map to the URL as an encoded query string, so neither value needs
        // manual encoding here.
        String responseStr = HttpUtil.get(flowCourseUrl,paramBody);

        return JSONArray.parseArray(responseStr);
    }

    /**
     * 获取流程状态图
     */
    public JSONObject getFlowStatus(String fileTypeId, String workflowId, String recordId) {

        Map<String,Object> paramBody = new HashMap<>();
        paramBody.put("sysId",sysId);
        paramBody.put("fileTypeId",fileTypeId);
        paramBody.put("workflowId",workflowId);
        paramBody.put("recordId",recordId);

        log.info("获取流程状态图");

        String flowStatusUrl = urlBuild.getFlowStatusUrl();

        String responseStr = HttpUtil.get(flowStatusUrl,paramBody);

        log.info("获取流程状态图，返回数据：" + responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * 判断是否可以撤回
     */
    public Boolean canCancel(String workitemid) {
        log.info("判断是否能撤回：请求参数：" + workitemid);

        String canCancelUrl = urlBuild.getCanCancelUrl();

        // Only a body exactly equal to true returns true; TRUE, a body with surrounding
        // whitespace, or a JSON object all give false.
        String responseStr = HttpUtil.post(canCancelUrl+"?workitemid="+encodeParam(workitemid),"");

        log.info("判断是否能撤回：返回报文：" + responseStr);

        return "true".equals(responseStr);
    }

    /**
     * 执行撤回
     */
    public SimpleFlowActionResponse cancelFlow(String workitemid, String isBackIdea) {
        Map<String,Object> paramBody = new HashMap<>();
        paramBody.put("workitemid",workitemid);
        paramBody.put("isBackIdea",isBackIdea);

        // toParams joins the map as key=value pairs separated by &; HashMap gives no fixed order,
        // which the endpoint must tolerate.
        String paramStr = HttpUtil.toParams(paramBody);

        log.info("执行撤回动作：请求参数：" + paramStr);

        String cancelFlowUrl = urlBuild.getCancelFlowUrl();

        String responseStr = HttpUtil.post(cancelFlowUrl+"?"+paramStr,"");

        log.info("执行撤回动作：返回报文" + responseStr);

        return JSON.parseObject(responseStr,SimpleFlowActionResponse.class);
    }

    /**
     * 指定他人办理
     */
    public SimpleFlowActionResponse appointToOther(JSONObject param) {
        String para = param.toJSONString();

        log.info("指定他人办理：请求参数：" + param.toJSONString());
        log.info("指定他人办理：请求编码后参数：" + para);

        String appointToOtherUrl = urlBuild.getAppointToOtherUrl();

        // Unlike most calls here, the JSON is posted as the request body, unencoded, with nothing
        // in the query string.
        String responseStr = HttpUtil.post(appointToOtherUrl,para);

        log.info("指定他人办理：请求返回报文：" + responseStr);

        return JSON.parseObject(responseStr,SimpleFlowActionResponse.class);

    }

    /**
     * 确认是否可以跳节点
     */
    public boolean isCanJumpWfleve(String workitemid) {

        Map<String,Object> paramBody = new HashMap<>();
        paramBody.put("workitemid",workitemid);

        log.info("确认是否可以跳节点：请求参数：" + workitemid);

        String canJumpWfleveUrl = urlBuild.getCanJumpWfleveUrl();

        String responseStr = HttpUtil.get(canJumpWfleveUrl,paramBody);

        log.info("确认是否可以跳节点：请求报文：" + responseStr);

        // As in canCancel, the match against true is exact and case-sensitive.
        return "true".equals(responseStr);
    }

    /**
     * 获取待办的实例信息
     */
    public JSONObject getCurStateUrl(String workItemId) {

        log.info("获取待办的实例信息：请求参数："+workItemId);

        String curStateUrl = urlBuild.getCurStateUrl();

        String responseStr = HttpRequest.get(curStateUrl+"?workitemid="+encodeParam(workItemId)).execute().body();

        log.info("获取待办的实例信息：请求参数："+responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * 获取跳转节点方法
     */
    public boolean getJumpWfWrite(String wfleveId, String write) {
        Map<String,Object> paramBody = new HashMap<>();

        paramBody.put("wfleveId",wfleveId);
        paramBody.put("write",write);

        // This calls the same endpoint as isCanJumpWfleve but sends wfleveId and write instead of
        // workitemid.
        String canJumpWfleveUrl = urlBuild.getCanJumpWfleveUrl();

        String responseStr = HttpUtil.get(canJumpWfleveUrl,paramBody);

        return "true".equals(responseStr);
    }

    /**
     * 工作流执行跳节点的动作
     */
    public SimpleFlowActionResponse jumpWfWrite(JSONObject param) {
        String para = null;
        try {
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.info("工作流执行跳节点的动作：请求参数："+ param.toJSONString());
        log.info("工作流执行跳节点的动作：请求转移后参数："+ para);

        String jumpWfleveUrl = urlBuild.getJumpWfleveUrl();

        // para is URL-encoded JSON sent via GET; a failed encoding would send para=null.
        String responseStr = HttpRequest.get(jumpWfleveUrl+"?para="+para).execute().body();

        log.info("工作流执行跳节点的动作：请求返回报文："+ responseStr);

        return JSON.parseObject(responseStr,SimpleFlowActionResponse.class);
    }

    /**
     * 工作流办结动作
     */
    public SimpleFlowActionResponse cleanUp(JSONObject param, FormDesign formDesign) {
        String para = param.toJSONString();

        log.info("工作流办结动作：请求参数：" + param.toJSONString());

        // 使用UrlEncode编码
        try {
            // para first held the raw JSON only for the log line above; from here it carries the
            // encoded form.
            para = URLEncoder.encode(param.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        log.info("工作流办结动作：请求转移后参数："+ para);

        String cleanUpUrl = urlBuild.getCleanUpUrl();

        // The encoded JSON goes both in the query string and as the POST body, so the endpoint can
        // read it from either.
        String responseStr = HttpRequest.post(cleanUpUrl+"?para="+para).body(para).execute().body();

        log.info("工作流办结动作：请求返回报文：" + responseStr);

        // A null or empty body becomes an error response instead of reaching the parser.
        if(StrUtil.isEmpty(responseStr)){
            return SimpleFlowActionResponse.error("办结流程失败");
        }

        return  JSON.parseObject(responseStr,SimpleFlowActionResponse.class);
    }

    /**
     * 工作流待办设置签收
     */
    public boolean setSignFlag(String workFlowId) {
        log.info("工作流待办设置签收：请求参数：" + workFlowId);

        String setSignFlagUrl = urlBuild.getSetSignFlagUrl();

        String responseStr = HttpRequest.post(setSignFlagUrl+"?workitemid="+encodeParam(workFlowId)).execute().body();

        log.info("工作流待办设置签收：请求返回："+ responseStr);

        // parseBoolean ignores case and returns false for null, so this check is looser than the
        // exact match used in canCancel.
        return Boolean.parseBoolean(responseStr);
    }

    /**
     * 工作流执行sql
     */
    public List<Map<String,String>> getDataBySql(String sql){
        String sqlParam = null;
        try {
            sqlParam = URLEncoder.encode(sql, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        log.info("工作流执行sql：{},转义后的参数：{}",sql,sqlParam);

        String getDataBySqlUrl = urlBuild.getGetDataBySqlUrl();
        // The SQL is URL-encoded and executed by the remote service; the returned rows are parsed
        // here.
        String responseStr = HttpUtil.get(getDataBySqlUrl+"?sql="+sqlParam);

        log.info("工作流执行sql，返回参数：{}",responseStr);

        if(StrUtil.isNotEmpty(responseStr)){
            // Every slash in the whole response text is rewritten to a double underscore before
            // parsing, so stored values that contained / arrive with __ instead; for example A/B
            // becomes A__B. Callers must restore them, as getCurrentFlowInfo does for deptname.
            responseStr = responseStr.replaceAll("/","__");
            return MapHelpers.parseListMap(responseStr);
        }
        // Returns null, not an empty list, when the body is empty.
        return null;
    }

    public List<CurrentWriteInfo> getCurrentFlowInfo(String formValueId, String workflowId) {

        // 转义单引号，防止拼接的sql被注入
        String sql = "select wflevename,username,deptname from flow_write t where RECORDID ='"+StrUtil.replace(formValueId,"'","''")+"' and WORKFLOWID='"+StrUtil.replace(workflowId,"'","''")+"'";

        // Single quotes in both ids are doubled before concatenation; for example an id ab'c
        // appears in the SQL as 'ab''c'.
        List<Map<String, String>> result = getDataBySql(sql);

        // Returns null both when there are no rows and when the remote call gave an empty body.
        if(CollUtil.isNotEmpty(result)){
            List<CurrentWriteInfo> currentWriteInfoList = new ArrayList<>(result.size());
            result.forEach(nodeInfo->{
                CurrentWriteInfo currentWriteInfo = new CurrentWriteInfo();
                currentWriteInfo.setName(nodeInfo.get("wflevename"));
                // Undoes the slash rewrite from getDataBySql. For example, username u1 and
                // deptname HQ__Ops yield u1/HQ/Ops.
                currentWriteInfo.setOperateUserName(nodeInfo.get("username")+"/"+nodeInfo.get("deptname").replaceAll("__","/"));
                currentWriteInfoList.add(currentWriteInfo);
            });
            return currentWriteInfoList;
        }
        return null;
    }


    /**
     * 统一授权获取所有部门信息
     */
    public String getDeptDataBySql(String sql) {
        String sqlParam = null;
        try {
            sqlParam = URLEncoder.encode(sql, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.info("统一授权-获取全部部门信息-执行sql：{},转义后的参数：{}",sql,sqlParam);

        String getDeptDataBySql = urlBuild.getGetDeptDataBySql();
        // Same encoding scheme as getDataBySql, but against the department endpoint, and the body
        // is returned without the slash rewrite or parsing.
        String responseStr = HttpUtil.get(getDeptDataBySql+"?sql="+sqlParam);

        log.info("统一授权-获取全部部门信息-执行sql，返回参数：{}",responseStr);
        return responseStr;
    }

    /**
     * 撤办
     */
    public SimpleFlowActionResponse suspendFlow(String workitemid) {
        log.info("撤办：请求参数：" + workitemid);

        // The id is sent twice, encoded in the query and raw as the POST body, whereas resumeFlow
        // posts an empty body.
        String responseStr = HttpUtil.post(urlBuild.getSuspendFlowUrl()+"?workitemid="+encodeParam(workitemid),workitemid);

        log.info("撤办：返回报文：" + responseStr);

        return JSON.parseObject(responseStr,SimpleFlowActionResponse.class);
    }

    /**
     * 恢复撤办
     */
    public SimpleFlowActionResponse resumeFlow(String workitemid) {
        log.info("恢复撤办：请求参数：" + workitemid);

        String responseStr = HttpUtil.post(urlBuild.getResumeFlowUrl()+"?workitemid="+encodeParam(workitemid),"");

        log.info("恢复撤办：返回报文：" + responseStr);

        return JSON.parseObject(responseStr,SimpleFlowActionResponse.class);
    }


    /**
     * 通过工作的sql进行远程数据的同步
     */
    public void syncWorkItems(String appId, String formId, List<String> readSQLList, List<String> writeSQLList) {
        // Returns early only when both lists are null or empty; if one list has entries, the other
        // is passed along as is, even when null.
        if ((readSQLList == null || readSQLList.isEmpty()) && (writeSQLList == null || writeSQLList.isEmpty())) {
            return;
        }
        log.info("同步待办已办：{}, {}", readSQLList, writeSQLList);

        PushSqlBeanAO syncWorkItemsAction = new PushSqlBeanAO();//创建远程调用对象


        syncWorkItemsAction.setAppId(appId);
        syncWorkItemsAction.setFormDesignId(formId);
        // formId fills both the form design id and the from id of the push request.
        syncWorkItemsAction.setFromId(formId);
        syncWorkItemsAction.setRead(readSQLList);
        syncWorkItemsAction.setWrite(writeSQLList);

        // PushSqlManager sends the whole request; this method returns nothing and does not report
        // the outcome to the caller.
        pushSqlManager.sendUrl(syncWorkItemsAction);
    }
}
