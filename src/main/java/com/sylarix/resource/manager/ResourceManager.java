/*
 * Calls the unified authorization and resource center HTTP endpoints for users, departments and
 * menu resources, taking the URLs from UrlBuild and the subsystem id from configuration. Reads go
 * through get, which logs the request and raw response around a Hutool GET with query parameters.
 * Resource writes go through postPara, which adds subId and sends the JSON as a URL-encoded para
 * query parameter. Responses are parsed with fastjson, and a status of "1" marks success.
 * Department lookups turn any other status into null or an empty list, while addResource throws
 * FormException.
 */
package com.sylarix.resource.manager;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.AncestorDeptInfo;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.data.vo.DeptInfoVO;
import com.sylarix.resource.model.ResourceMenuModel;
import com.sylarix.resource.vo.UserAndDeptTreeVO;
import com.sylarix.workflow.UiasResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 和统一授权（用户、部门）及资源中心的接口调用
 */
@Component
public class ResourceManager {

    private static final Logger log = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * Success value of the status field; it is compared with equals on this constant, so a missing
     * status counts as failure.
     */
    private static final String STATUS_SUCCESS = "1";

    /**
     * Subsystem id sent as subId on every resource query and resource write, so the resource
     * center scopes them to this system.
     */
    @Value("${configs.systemId}")
    private String systemId;
    @Autowired
    public UrlBuild urlBuild;

    /**
     * 根据用户id获取用户信息
     *
     * @return 响应原文：status、msg、userInfo 数组
     */
    public JSONObject getUserInfoById(String userId) {
        // Returns the whole parsed response without looking at status, so the caller must check
        // status and read userInfo itself.
        return JSONObject.parseObject(get("获取用户信息", urlBuild.getGetUserInfoByIdUrl(), params("userId", userId)));
    }

    /**
     * 根据部门id获取部门信息
     *
     * @return 部门（deptid、deptname、abbreviation、treeId、peek_deptId、deptlevel），未找到返回null
     */
    public JSONObject getDeptInfoByDeptId(String deptId) {
        JSONObject jsonObject = JSONObject.parseObject(get("获取部门信息", urlBuild.getGetDeptInfoBydeptId(), params("deptId", deptId)));
        // A null parse result or any status other than "1" is reported as null, not as an error.
        if (jsonObject == null || !STATUS_SUCCESS.equals(jsonObject.getString("status"))) {
            return null;
        }
        return jsonObject.getJSONObject("deptInfo");
    }

    /**
     * 获取用户的默认部门：用户所在部门中的第一个
     *
     * @return 同 getDeptInfoByDeptId，用户没有部门返回null
     */
    public JSONObject getDeptByUserId(String userId) {
        // Only the first department in the service's order is used. With no department, or on a
        // failed call, getDeptList gives an empty list and the result is null. Example: depts [D2,
        // D7] leads to one more request, for the details of D2.
        List<DeptInfoVO> depts = getDeptList("获取用户的部门", urlBuild.getGetAllDeptByUserId(), params("userId", userId));
        return depts.isEmpty() ? null : getDeptInfoByDeptId(depts.get(0).getDeptid());
    }

    /**
     * 获取本部门及全部上级部门，由近及远
     */
    public AncestorDeptInfo getAncestorDeptInfo(String deptId, String deptName) {
        // Both lists start with the given department and then follow the service's order, so index
        // i of the ids matches index i of the names. For example, D3 with superiors D2 and D1
        // gives [D3, D2, D1].
        List<DeptInfoVO> superDepts = getSuperDepts(deptId);
        List<String> ancestorDeptStr = new ArrayList<>(superDepts.size() + 1);
        List<String> ancestorDeptNameStr = new ArrayList<>(superDepts.size() + 1);
        // The given name is used as is and not looked up, so it must belong to deptId or the two
        // lists go out of step.
        ancestorDeptStr.add(deptId);
        ancestorDeptNameStr.add(deptName);
        superDepts.forEach(dept -> {
            ancestorDeptStr.add(dept.getDeptid());
            ancestorDeptNameStr.add(dept.getDeptname());
        });
        AncestorDeptInfo ancestorDeptInfo = new AncestorDeptInfo();
        ancestorDeptInfo.setAncestorDeptStr(ancestorDeptStr);
        ancestorDeptInfo.setAncestorDeptNameStr(ancestorDeptNameStr);
        return ancestorDeptInfo;
    }

    /**
     * 获取本部门及全部上级部门的id，由近及远
     */
    public List<String> getAncestorDeptStr(String deptId) {
        List<String> ancestorDeptStr = new ArrayList<>();
        ancestorDeptStr.add(deptId);
        // A failed superior lookup still gives a list holding just deptId.
        ancestorDeptStr.addAll(getSuperDepts(deptId).stream().map(DeptInfoVO::getDeptid).collect(Collectors.toList()));
        return ancestorDeptStr;
    }

    /**
     * 异步加载部门人员树的下级节点；name 不为空时按名称查找，返回匹配节点及其到 parentId 之间的各级上级
     *
     * @param type dept 只要部门，user 部门和人员
     */
    public List<UserAndDeptTreeVO> getResourceDeptAndUser(String type, String parentId, String name) {
        Map<String, Object> params = params("type", type);
        params.put("id", parentId);
        params.put("name", name);
        List<UserAndDeptTreeVO> treeList = JSON.parseArray(get("获取部门人员树", urlBuild.getGetDeptAndUserInfoUrl(), params), UserAndDeptTreeVO.class);
        // A null parse result becomes an empty mutable list, so callers never receive null.
        return treeList == null ? new ArrayList<>() : treeList;
    }

    /**
     * 获取本系统的全部资源，平铺列表
     *
     * @param userId 为空时不按用户过滤
     */
    public ResourceMenuModel getResourceMenu(String userId) {
        Map<String, Object> params = params("subId", systemId);
        // null becomes an empty string so the userId parameter is always sent.
        params.put("userId", userId == null ? "" : userId);
        // The model is returned without checking status; callers read status and resourceInfo
        // themselves, as with the two queries below.
        return JSON.parseObject(get("获取全部资源", urlBuild.getGetSendResourceUrl(), params), ResourceMenuModel.class);
    }

    /**
     * 获取用户有权限的资源，下级资源放在 resourceInfo 中
     */
    public ResourceMenuModel getResourceMenuByUserId(String userId) {
        Map<String, Object> params = params("subId", systemId);
        params.put("userId", userId);
        return JSON.parseObject(get("获取用户的资源", urlBuild.getGetAllReByIdUrl(), params), ResourceMenuModel.class);
    }

    /**
     * 获取用户在指定资源下有权限的资源，下级资源放在 resourceInfo 中
     */
    public ResourceMenuModel getResourceMenuByUserIdAndPid(String userId, String pid) {
        Map<String, Object> params = params("subId", systemId);
        params.put("userId", userId);
        // The parent resource is sent under the parameter name rid.
        params.put("rid", pid);
        return JSON.parseObject(get("获取用户的下级资源", urlBuild.getGetAllReByPidUrl(), params), ResourceMenuModel.class);
    }

    /**
     * 新增资源
     *
     * @return 响应，其中 resourceId 为新资源的id
     */
    public JSONObject addResource(UiasResource uiasResource) {
        // Unlike update, move and sort, adding treats a failed status as an error. It throws
        // FormException with the service's msg, or with the text null when the response did not
        // parse.
        JSONObject result = postPara("新增资源", urlBuild.getGetSaveResourceUrl(), uiasResource);
        if (result == null || !STATUS_SUCCESS.equals(result.getString("status"))) {
            throw new FormException("新增资源失败：" + (result == null ? null : result.getString("msg")));
        }
        return result;
    }

    /**
     * 修改资源名称（resourceName）
     */
    public JSONObject updateResource(UiasResource uiasResource) {
        // Returns the response even on failure; postPara has already logged it, so the caller
        // decides what to do with status.
        return postPara("更新资源", urlBuild.getUpdateResourceUrl(), uiasResource);
    }

    /**
     * 拖拽移动资源
     */
    public JSONObject moveResource(UiasResource uiasResource) {
        return postPara("移动资源", urlBuild.getMoveResourceUrl(), uiasResource);
    }

    /**
     * 应用资源排序
     */
    public JSONObject moveApplicationResource(UiasResource uiasResource) {
        return postPara("应用资源排序", urlBuild.getSortResourceUrl(), uiasResource);
    }

    /**
     * 发布资源及其授权
     *
     * @return 响应：status、msg、resourceId
     */
    public JSONObject sendResource(ResourceModel resourceModel) {
        // Unlike postPara, this sends the whole ResourceModel as a JSON request body, without
        // subId or URL encoding, and does not check status.
        String url = urlBuild.getSendResourceUrl();
        String body = JSON.toJSONString(resourceModel);
        log.info("发布资源【请求】，url：{}，参数：{}", url, body);
        String response = HttpUtil.post(url, body);
        log.info("发布资源【响应】:{}", response);
        return JSONObject.parseObject(response);
    }

    /**
     * Superior departments of deptId in the service's order; empty on failure.
     */
    private List<DeptInfoVO> getSuperDepts(String deptId) {
        return getDeptList("获取上级部门", urlBuild.getGetAllSuperDeptById(), params("deptId", deptId));
    }

    /**
     * 响应为 status、deptInfo 数组，失败返回空列表
     */
    private List<DeptInfoVO> getDeptList(String action, String url, Map<String, Object> params) {
        // Shared by the user-department and superior-department lookups. A failed status and a
        // missing deptInfo array both give an immutable empty list, so callers must not add to the
        // result.
        JSONObject jsonObject = JSONObject.parseObject(get(action, url, params));
        if (jsonObject == null || !STATUS_SUCCESS.equals(jsonObject.getString("status"))) {
            return Collections.emptyList();
        }
        JSONArray deptArray = jsonObject.getJSONArray("deptInfo");
        return deptArray == null ? Collections.emptyList() : deptArray.toJavaList(DeptInfoVO.class);
    }

    /**
     * Starts a mutable map with one entry so callers can put further parameters into it.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Logs the action label, URL and parameters before the call and the raw response after it. The
     * string is returned unparsed for each caller to interpret.
     */
    private String get(String action, String url, Map<String, Object> params) {
        log.info("{}【请求】，url：{}，参数：{}", action, url, params);
        String response = HttpUtil.get(url, params);
        log.info("{}【响应】:{}", action, response);
        return response;
    }

    /**
     * 以 para=JSON 的形式提交资源，附带子系统id subId
     */
    private JSONObject postPara(String action, String url, UiasResource uiasResource) {
        // Converts the resource to a JSONObject so that subId can sit beside its own fields; the
        // cast relies on JSON.toJSON giving a JSONObject for a bean.
        JSONObject paraJson = (JSONObject) JSON.toJSON(uiasResource);
        paraJson.put("subId", systemId);
        // Logged before encoding so the log shows readable JSON.
        String para = paraJson.toJSONString();
        log.info("{}【请求】，url：{}，para：{}", action, url, para);
        try {
            // Encoded because the JSON travels in the URL query string, where braces, quotes and
            // non-ASCII text must be escaped.
            para = URLEncoder.encode(para, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("{}【参数编码】，报错信息：", action, e);
        }
        // The payload is carried only in the query string; the POST body is empty.
        String response = HttpUtil.post(url + "?para=" + para, "");
        log.info("{}【响应】:{}", action, response);
        JSONObject result = JSONObject.parseObject(response);
        // Failure is only logged here; the parsed response, possibly null, goes back to the caller
        // to check.
        if (result == null || !STATUS_SUCCESS.equals(result.getString("status"))) {
            log.error("{}失败，响应：{}", action, response);
        }
        return result;
    }
}
