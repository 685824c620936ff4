/*
 * Wraps the UIAS HTTP endpoints for roles, departments, menu permissions and log storage. Each
 * public method reads its endpoint URL from UrlBuild, sends a GET or POST with hutool and parses
 * the JSON reply with fastjson. getRolesOfUser(userId) combines a remote role lookup with the
 * default roles that getDefaultRolesOfUser finds by sending a SQL string through getDeptDataBySql,
 * and getRoleIdsOfUser reduces that result to ids. The only shared state is the injected subsystem
 * id and URL builder, so the methods need no call order. Most of them treat a reply whose status
 * field is "1" as success.
 */
package com.sylarix.formflow.manager;

import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.sylarix.config.UrlBuild;
import com.sylarix.data.vo.AuthUserRoleVO;
import com.sylarix.data.vo.DeptInfoVO;
import com.sylarix.data.vo.RoleInfoVO;
import com.sylarix.data.vo.UiasActionResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 和UIAS的接口调用
 *
 */
@Component
public class UiasManager {

    private static final Logger log = LoggerFactory.getLogger(UiasManager.class);

    /**
     * Subsystem id, sent as subId on role, grant and permission calls and used as the SUB_ID
     * filter in the default-role SQL.
     */
    @Value("${configs.systemId}")
    private String systemId;
    /**
     * Supplies every endpoint URL used below.
     */
    @Autowired
    public UrlBuild urlBuild;


    /**
     * 通过部门id，获取用户全部平台-角色信息 and SYS_USER_FROLE.U_DEPT_ID
     * @param userId 用户ID
     * @param deptId 部门ID
     * @return 该部门下用户的平台角色Id数据
     */
    public List<String> getRolesOfUser(String userId, String deptId) {
        // Joins the user's role grants to the user-department link row and filters by department
        // and user. Both ids pass through escapeSql, so an id such as a'b becomes a''b and stays
        // inside its quoted literal.
        String sql = String.format("SELECT ROLEID FROM SYS_USER_FROLE frole JOIN SYS_USER_DPRB dprb ON dprb.ID = frole.U_DEPT_ID WHERE DEPTID = '%s' AND USERID = '%s'", escapeSql(deptId), escapeSql(userId));
        // The SQL runs remotely, and an empty or null reply is logged and returns an empty list.
        String response = getDeptDataBySql(sql);
        if (StringUtils.isEmpty(response)) {
            log.error("查询用户在指定岗位下的业务角色失败，请求的SQL语句：{}，响应内容：{}", sql, response);
            return Collections.emptyList();
        }

        JSONObject jsonObject = JSONObject.parseObject(response);

        // Any status other than "1" means the query did not run, so the caller gets an empty list.
        if (!jsonObject.getString("status").equals("1")) {
            log.error("查询用户在指定岗位下的业务角色失败，请求的SQL语句：{}，响应内容：{}", sql, response);
            return Collections.emptyList();
        }

        // "message" holds one JSON object per result row with lower-case column keys, so the
        // ROLEID column is read as "roleid".
        JSONArray message = jsonObject.getJSONArray("message");
        if (message == null || message.size() == 0) {
            return Collections.emptyList();
        }
        return message.stream()
                .map(o -> (JSONObject) o)
                .map(resultRow -> resultRow.getString("roleid"))
                .collect(Collectors.toList());
    }


    /**
     * 通过用户id获取用户全部平台-角色信息
     *
     * @param userId 用户ID
     * @return 用户的平台角色数据
     */
    public Collection<RoleInfoVO> getRolesOfUser(String userId) {
        // Default roles are fetched first so they can still be returned when the remote role call
        // below fails.
        List<RoleInfoVO> defaultRolesOfUser = getDefaultRolesOfUser(userId);

        String getFlowRolesByIdUrl = urlBuild.getGetFlowRolesById();
        log.info("获取用户的角色【请求】，url：{},参数uid:{},subId:{}", getFlowRolesByIdUrl, userId, systemId);

        String response = HttpUtil.get(getFlowRolesByIdUrl + "?uid=" + userId + "&subId=" + systemId);

        log.info("获取用户的角色【响应】:{}", response);

        JSONObject jsonObject = JSONObject.parseObject(response);
        // A reply containing this stack-frame text means the remote side could not resolve the
        // configured subsystem. In that case even the default roles are dropped and an empty list
        // is returned, and this check runs before the status check.
        if (response.contains("getShareRoleSubBySubId(SysSubRdInfoServiceImpl.java:272)")) {
            log.error("子系统 “平台产品集成示例” 可能被删除，需要创建一个新的子系统，并在智能表单中重新配置子系统。 " +
                    "配置说明请见：http://docs.example/form-website/docs/config-resource-publish#configssystem-id-%E9%85%8D%E7%BD%AE%E9%A1%B9");
            return Lists.newArrayList();
        }
        // An unparsable reply or a status other than "1" falls back to the default roles alone.
        if (jsonObject == null || !jsonObject.getString("status").equals("1")) {
            return defaultRolesOfUser;
        }

        JSONArray rolesInfoArray = jsonObject.getJSONArray("rolesInfo");
        List<RoleInfoVO> rolesInfoVos = rolesInfoArray.toJavaList(RoleInfoVO.class);

        // Remote roles come first, then default roles, and nothing is deduplicated, so a role
        // present in both lists appears twice.
        return Stream.of(rolesInfoVos, defaultRolesOfUser).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 给指定用户授权业务角色
     *
     * @param authUserRoleVO 授权信息对象
     * @return 授权结果
     */
    public boolean authUserRole(AuthUserRoleVO authUserRoleVO) {
        // ImmutableMap.of throws NullPointerException on any null value, so a missing dept, user,
        // role or author id fails before the request is sent.
        String url = urlBuild.getAuthUserRolesUrl();

        // 构造请求参数
        Map<String, Object> requestParams = ImmutableMap.of(
                "subId", systemId,
                "deptId", authUserRoleVO.getDeptId(),
                "uid", authUserRoleVO.getUserId(),
                "froleid", authUserRoleVO.getRoleId(),
                "auther", authUserRoleVO.getAuthorId());

        // The map entries go out as query parameters on a GET.
        String response = HttpUtil.get(url, requestParams);

        try {
            // A null reply or a parse failure ends in an exception that the catch below turns into
            // false.
            UiasActionResponse uiasActionResponse = JSON.parseObject(response, UiasActionResponse.class);

            // The warning is also logged for a duplicate grant, which still counts as success.
            // Because && binds tighter than ||, the result is success OR (status "2" AND the
            // duplicate-grant message); for example, status "2" with any other message returns
            // false.
            if (!uiasActionResponse.isSuccess()) {
                log.warn("给指定用户授权业务角色失败，失败原因：{}", uiasActionResponse.getMsg());
            }

            // status=2，并且是重复授权，则当成是成功。
            return uiasActionResponse.isSuccess()
                    || ("2".equals(uiasActionResponse.getStatus()))
                    && ("已存在该业务角色，无需重复授权".equals(uiasActionResponse.getMsg()));

        } catch (Throwable e) {
            log.error("调用给指定用户授权业务角色接口失败，链接是：{}，参数是：{}，响应数据是：\n\t{}", url, requestParams, response, e);
            return false;
        }
    }

    /**
     * 取消指定用户的业务角色授权
     *
     * @param authUserRoleVO 授权信息对象
     * @return 授权结果
     */
    public boolean unAuthUserRole(AuthUserRoleVO authUserRoleVO) {
        String url = urlBuild.getUnAuthUserRolesUrl();

        // 构造请求参数
        Map<String, Object> requestParams = ImmutableMap.of(
                "subId", systemId,
                "deptId", authUserRoleVO.getDeptId(),
                "uid", authUserRoleVO.getUserId(),
                "froleid", authUserRoleVO.getRoleId(),
                "auther", authUserRoleVO.getAuthorId());

        // Same request shape as authUserRole, but on a different endpoint.
        String response = HttpUtil.get(url, requestParams);

        try {
            UiasActionResponse uiasActionResponse = JSON.parseObject(response, UiasActionResponse.class);

            // Unlike authUserRole, no status-"2" case is accepted here: only isSuccess decides.
            return uiasActionResponse.isSuccess();

        } catch (Throwable e) {
            log.error("调用取消指定用户的业务角色授权接口失败，链接是：{}，参数是：{}，响应数据是：\n\t{}", url, requestParams, response, e);
            return false;
        }
    }


    /**
     * 通过用户id获取用户全部平台-角色id信息
     *
     * @param userId 用户ID
     * @return 用户的平台角色数据
     */
    public Collection<String> getRoleIdsOfUser(String userId) {
        // This includes default roles and may contain duplicate ids, as getRolesOfUser does not
        // deduplicate.
        Collection<RoleInfoVO> roles = getRolesOfUser(userId);
        return roles.stream().map(RoleInfoVO::getRolesId).collect(Collectors.toList());
    }

    /**
     * 根据用户ID，获取用户有关联的部门信息
     *
     * @param userId 用户ID
     * @return 该用户有关联的部门ID数据
     */
    public Collection<String> getDeptIdsOfUser(String userId) {
        String getAllDeptByUserIdUrl = urlBuild.getGetAllDeptByUserId();
        log.info("获取用户的部门信息【请求】，url：{},userId:{}", getAllDeptByUserIdUrl, userId);
        // The userId is appended as the single userId query parameter.
        String response = HttpUtil.get(getAllDeptByUserIdUrl + "?userId=" + userId);
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("获取用户的部门信息【响应】:{}", jsonObject);
        // A missing reply or a status other than "1" yields an empty mutable list.
        if (jsonObject == null || !jsonObject.getString("status").equals("1")) {
            return new ArrayList<>();
        }
        // Each deptInfo entry is bound to DeptInfoVO, and only its deptid is kept.
        JSONArray deptArray = jsonObject.getJSONArray("deptInfo");
        List<DeptInfoVO> deptInfoVos = deptArray.toJavaList(DeptInfoVO.class);
        List<String> collect = deptInfoVos.stream().map(DeptInfoVO::getDeptid).collect(Collectors.toList());
        return collect;
    }

    /**
     * 通过用户ID，获取用户平台默认角色数据
     *
     * @param userId 用户ID
     * @return 该用户的平台默认角色数据
     */
    public List<RoleInfoVO> getDefaultRolesOfUser(String userId) {
        // Selects visible system-default roles of this subsystem whose DEPTID equals the
        // PEAK_DEPTID of each department the user is linked to. Only userId is escaped; systemId
        // comes from configuration.
        String sql = "SELECT ROLE.ROLEID, ROLE.ROLENAME FROM SYS_USER_DPRB USERDEPT, "
                + "    SYS_FLOW_ROLE ROLE, "
                + "    SYS_FLOW_DEPT DEPT"
                + " WHERE USERDEPT.DEPTID = DEPT.DEPTID "
                + " AND DEPT.PEAK_DEPTID = ROLE.DEPTID "
                + " AND USERDEPT.USERID = '" + escapeSql(userId) + "' "
                + " AND ROLE.SYS_DEF = '1' "
                + " AND ROLE.ISVISIBLE = '1' "
                + " AND ROLE.SUB_ID = '" + systemId + "'";
        String responseStr = getDeptDataBySql(sql);
        if (responseStr == null) {
            return Collections.emptyList();
        }
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        if (!jsonObject.getString("status").equals("1")) {
            log.error("查询默认角色失败");
        }

        // Each row becomes a RoleInfoVO built from the lower-case roleid and rolename keys.
        JSONArray message = jsonObject.getJSONArray("message");
        if (message == null || message.size() == 0) {
            return Collections.emptyList();
        }
        return message.stream()
                .map(o -> (JSONObject) o)
                .map(resultRow -> new RoleInfoVO(resultRow.getString("roleid"), resultRow.getString("rolename")))
                .collect(Collectors.toList());
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles every single quote so the value can sit between quotes in SQL. Null stays null,
        // and String.format then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * 获取平台部门信息
     */
    public String getDeptDataBySql(String sql) {
        String sqlParam = null;
        try {
            // UTF-8 is a charset every JVM must support, so this catch is not reached in practice.
            sqlParam = URLEncoder.encode(sql, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.info("统一授权-获取全部部门信息-执行sql：{},转义后的参数：{}", sql, sqlParam);
        String getDeptDataBySql = urlBuild.getGetDeptDataBySql();
        // The whole SQL travels as one URL-encoded sql query parameter on a GET. The raw body is
        // returned, and callers parse it themselves.
        String responseStr = HttpUtil.get(getDeptDataBySql + "?sql=" + sqlParam);
        log.info("统一授权-获取全部部门信息-执行sql，返回参数：{}", responseStr);
        return responseStr;
    }


    /**
     * 获取机构/部门级别信息
     */
    public Collection getDeptLevel(String para) {
        String getDeptLevel = urlBuild.getDeptLevel();
        log.info("获取部门级别信息【请求】，url：{},para:{}", getDeptLevel, para);
        try {
            // para is replaced by its encoded form; if encoding throws, the raw text is sent
            // instead.
            para = URLEncoder.encode(para, "UTF-8");
        } catch (Exception e) {
            log.error("获取部门级别信息【参数编码】，报错信息：" + e);
        }
        String wholeUrl = getDeptLevel + "?para=" + para;
        // The POST body is empty, and all data rides in the para query parameter.
        String response = HttpUtil.post(wholeUrl, "");
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("获取部门级别信息【响应】:{}", jsonObject);
        if (jsonObject == null || !jsonObject.getString("status").equals("1")) {
            return new ArrayList<>();
        }
        // The JSONArray is returned as is; it is a List, so it satisfies the raw Collection return
        // type.
        return jsonObject.getJSONArray("deptLevelList");
    }


    /**
     * 保存修改业务角色
     */
    public String saveRole(String para) {
        // roleid must be read here, before para is overwritten with its URL-encoded form.
        String roleId = JSON.parseObject(para).getString("roleid");
        String saveRoleInfo = urlBuild.getSaveRoleUrl();
        log.info("保存修改业务角色【请求】，url：{},para:{}", saveRoleInfo, para);
        try {
            para = URLEncoder.encode(para, "UTF-8");
        } catch (Exception e) {
            log.error("保存修改业务角色【参数编码】，报错信息：" + e);
        }
        String wholeUrl = saveRoleInfo + "?para=" + para;
        String response = HttpUtil.post(wholeUrl, "");
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("保存修改业务角色【响应】:{}", jsonObject);
        // On success the server's roleId is returned when present, for instance for a newly
        // created role; otherwise the roleid that was sent is returned. Null signals failure.
        if (jsonObject != null && jsonObject.getString("status").equals("1")) {
            String newRoleId = jsonObject.getString("roleId");
            if (StringUtils.isEmpty(newRoleId)) {
                return roleId;
            }
            return newRoleId;
        }
        return null;
    }

    /**
     * 删除业务角色信息
     */
    public String deleteRole(String para) {
        String deleteRoleInfo = urlBuild.getDeleteRoleUrl();
        log.info("删除业务角色【请求】，url：{},para:{}", deleteRoleInfo, para);
        try {
            para = URLEncoder.encode(para, "UTF-8");
        } catch (Exception e) {
            log.error("删除业务角色【参数编码】，报错信息：" + e);
        }
        String wholeUrl = deleteRoleInfo + "?para=" + para;
        String response = HttpUtil.post(wholeUrl, "");
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("删除业务角色【响应】:{}", jsonObject);
        // This returns "1" on success and "0" otherwise, so callers compare against "1".
        if (jsonObject != null && jsonObject.getString("status").equals("1")) {
            return jsonObject.getString("status");
        }
        return "0";
    }


    /**
     * 保存业务角色授权到用户
     */
    public String saveUserRole(String para) {
        String saveUserRole = urlBuild.getSaveUserRole();
        log.info("保存业务角色授权到用户【请求】，url：{},para:{}", saveUserRole, para);
        try {
            para = URLEncoder.encode(para, "UTF-8");
        } catch (Exception e) {
            log.error("保存业务角色授权到用户【参数编码】，报错信息：" + e);
        }
        String wholeUrl = saveUserRole + "?para=" + para;
        String response = HttpUtil.post(wholeUrl, "");
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("保存业务角色授权到用户【响应】:{}", jsonObject);
        // Same "1"/"0" contract as deleteRole.
        if (jsonObject != null && jsonObject.getString("status").equals("1")) {
            return jsonObject.getString("status");
        }
        return "0";
    }

    /**
     * 日志推送接口，用于统一日志的存储
     *
     * @param json 日志参数
     * @return 接口响应内容
     */
    public JSONObject logSave(JSONObject json) {
        String saveLogUrl = urlBuild.getSaveLogUrl();
        log.info("调用日志推送接口，url:{},参数:{}", saveLogUrl, json);
        // Unlike the other calls, the JSON goes in the POST body rather than in a query parameter.
        String response = HttpUtil.post(saveLogUrl, json.toJSONString());
        log.info("调用日志推送接口【响应】:{}", response);
        // The reply is returned parsed but unchecked, so the caller must inspect its status.
        return JSONObject.parseObject(response);

    }

    /**
     * 获取表单对应的资源（菜单id）
     */
    public JSONObject getResourceId(String formDesignId, String code) {
        String getResourceIdUrl = urlBuild.getGetResourceId();

        // The id and code are packed into one JSON object, which is URL-encoded into the para
        // query parameter. The JSON content-type header is sent with an otherwise empty body.
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.put("id", formDesignId);
        paramJsonObject.put("code", code);
        String param = JSON.toJSONString(paramJsonObject);
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.info("获取资源的id【请求】，请求url:{},参数:{}", getResourceIdUrl, paramJsonObject.toJSONString());
        String responseStr = HttpRequest.post(getResourceIdUrl + "?para=" + param)
                .header(Header.CONTENT_TYPE, "application/json; charset=UTF-8")
                .execute().body();
        log.info("获取资源的id【响应】，响应值:{}", responseStr);

        return JSONObject.parseObject(responseStr);
    }

    /**
     * 校验表单菜单权限是否存在
     *
     * @param userId 用户ID
     * @param deptId 部门ID
     * @param url 菜单地址
     */
    public JSONObject authByUrl(String userId, String deptId, String url) {
        String getAuthByUrl = urlBuild.getGetAuthByUrl();

        // subId is filled from configuration, so callers supply only the user, department and menu
        // URL.
        JSONObject paramJsonObject = new JSONObject();
        paramJsonObject.put("userId", userId);
        paramJsonObject.put("deptId", deptId);
        paramJsonObject.put("subId", systemId);
        paramJsonObject.put("url", url);
        String param = JSON.toJSONString(paramJsonObject);
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        log.info("校验用户是否有权限【请求】，请求url:{},参数:{}", getAuthByUrl, paramJsonObject.toJSONString());
        String responseStr = HttpRequest.post(getAuthByUrl + "?para=" + param)
                .header(Header.CONTENT_TYPE, "application/json; charset=UTF-8")
                .execute().body();
        log.info("校验用户是否有权限【响应】，响应值:{}", responseStr);
        // The raw permission reply goes to the caller, which decides what counts as authorized.
        return JSONObject.parseObject(responseStr);
    }


    /**
     * 根据角色id,获取用户信息
     *
     * @param roleId 角色ID
     */
    public Collection getUserByRoleId(String roleId) {
        String getUserByRoleId = urlBuild.getUserByRoleId();
        log.info("根据角色id获取用户信息【请求】，url：{},para:{}", getUserByRoleId, roleId);
        try {
            // Encoding keeps characters such as & or spaces in the role id from breaking the query
            // string.
            roleId = URLEncoder.encode(roleId, "UTF-8");
        } catch (Exception e) {
            log.error("根据角色id获取用户信息【参数编码】，报错信息：" + e);
        }
        String wholeUrl = getUserByRoleId + "?roleId=" + roleId;
        String response = HttpUtil.get(wholeUrl);
        JSONObject jsonObject = JSONObject.parseObject(response);
        log.info("根据角色id获取用户信息【响应】:{}", jsonObject);
        if (jsonObject == null || !jsonObject.getString("status").equals("1")) {
            return new ArrayList<>();
        }
        // Users come back as raw JSON objects from userInfo; on failure the caller gets an empty
        // ArrayList.
        return jsonObject.getJSONArray("userInfo");
    }
}
