/*
 * Implements the CommonApis operations for shared lookups: flow candidates, resource menus, the
 * current user, department and user trees, a stored custom CSS setting, and user details by id.
 * Each handler gathers its input, calls a manager or service, and maps the model into a VO for the
 * response. User identity is read from a request header first. If that header is absent, the SSO
 * cookie ticket is exchanged with the configured SSO service over HTTP. The department-tree
 * handler picks one of three range modes and shares two private helpers that fetch and reshape
 * tree nodes. Reads of the custom CSS use an MD5 ETag for conditional requests.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.ao.UserAndDeptAO;
import com.sylarix.bff.apis.CommonApis;
import com.sylarix.bff.util.CookieUtil;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.CommonConfig;
import com.sylarix.core.service.CommonConfigService;
import com.sylarix.core.service.FormRoleService;
import com.sylarix.data.model.FormRole;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.manager.FlowDesignManager;
import com.sylarix.formflow.model.CandidateModel;
import com.sylarix.formflow.vo.CandidateVO;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.resource.manager.ResourceManager;
import com.sylarix.resource.model.ResourceMenuModel;
import com.sylarix.resource.vo.ResourceMenuVO;
import com.sylarix.resource.vo.UserAndDeptTreeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

/**
 * 系统通用接口
 *
 */
@RestController
public class CommonController implements CommonApis{

    private static final Logger log = LoggerFactory.getLogger(CommonController.class);

    @Autowired
    private FlowDesignManager flowDesignManager;

    @Autowired
    private ResourceManager resourceManager;

    @Autowired
    private CommonConfigService commonConfigService;

    /**
     * Base URL of the SSO service; getUserId appends "/ticket/authTicket" to it.
     */
    @Value("${sso.ssoService:}")
    private String ssoService;

    /**
     * Name of the SSO cookie read by both getOrgInfo and getUserId.
     */
    @Value("${sso.cookieName:}")
    private String cookieName;

    @Autowired
    private FormRoleService formRoleService;

    @Autowired
    private LoginUserService loginUserService;


    /**
     * Fetches flow candidates for the given node and query fields. When type is "1", nodes
     * belonging to applications are removed before the models are mapped to VOs.
     */
    @Override
    public ResponseEntity<List<CandidateVO>> getOrgInfo(javax.servlet.http.HttpServletRequest request,
                                                        String id,
                                                        String type,
                                                        String nodeType,
                                                        String orgId,
                                                        String userId){
        // The raw cookie value is passed as the first argument to getCandidate without being
        // checked here.
        String ssoid = CookieUtil.getCookie(request, cookieName);

        List<CandidateModel> candidateModelList = flowDesignManager.getCandidate(ssoid, id, type, nodeType, userId, orgId);

        // type 为 1 时过滤掉应用的角色信息
        if("1".equals(type)){
            candidateModelList = filterApplicationRoles(candidateModelList);
        }
        List<CandidateVO> candidateVOList = CandidateVO.toCandidateModelList(candidateModelList);
        return ResponseEntity.ok(candidateVOList);
    }

    /**
     * 过滤掉应用的角色
     * @param resultList
     * @return
     */
    private List<CandidateModel> filterApplicationRoles(List<CandidateModel> resultList) {

        // Collects the ids of role nodes and asks formRoleService which of them exist as form
        // roles. Those returned role ids become the exclusion set.
        List<String> roleIds = resultList.stream().filter(item -> "role".equals(item.getNodeType())).map(CandidateModel::getId).collect(Collectors.toList());
        List<String> applicationRoles = formRoleService.findAllById(roleIds).stream().map(FormRole::getRoleId).collect(Collectors.toList());
        // Drops every node whose id is in the exclusion set, whatever its node type. For example,
        // nodes [role r1, role r2, user u1] with only r1 found give [r2, u1].
        return resultList.stream().filter(item -> !applicationRoles.contains(item.getId())).collect(Collectors.toList());
    }

    @Override
    public ResponseEntity<List<ResourceMenuVO>> getResourceMenu(String userId) {

        // The whole menu model is converted into a list of VOs by
        // ResourceMenuVO.fromResourceMenuModel.
        ResourceMenuModel resourceMenuModel = resourceManager.getResourceMenu(userId);
        List<ResourceMenuVO> resourceMenuVOList = ResourceMenuVO.fromResourceMenuModel(resourceMenuModel);
        return ResponseEntity.ok(resourceMenuVOList);
    }

    /**
     * 从header 或者cookie中获取用户id
     * @param request
     * @return
     */
    private String getUserId(HttpServletRequest request){
        // The header takes priority; the SSO round trip below happens only when it is null or
        // empty.
        String userId = request.getHeader("sinoform-current-user-id");
        if (StringUtils.isEmpty(userId)){
             //cookie
            String ticket = CookieUtil.getCookie(request, cookieName);
            // With neither the header nor the cookie present, the request fails with a re-login
            // message.
            if(StrUtil.isEmpty(ticket)){
                throw new FormException("登录信息未获取到，请尝试重新登录");
            }

            Map<String,Object> param = new HashMap<String,Object>();
            param.put("ticket", ticket);

            // Hutool posts the map as form parameters and blocks until the SSO service replies.
            String responseStr = HttpUtil.post(ssoService+"/ticket/authTicket", param);
            JSONObject userObject = JSONObject.parseObject(responseStr);

            // A true error flag in the reply aborts with FormException. Otherwise the id is read
            // from the nested user object's userid field.
            if(userObject.getBoolean("error")) {
                throw new FormException("ticket 获取用户信息失败");
            }

            JSONObject userInfo = userObject.getJSONObject("user");

            userId = userInfo.getString("userid");
        }
        return userId;
    }

    @Override
    public ResponseEntity<LoginUserVO> userInfo(javax.servlet.http.HttpServletRequest request) {
        // The user comes from the header or SSO, but the department comes only from its own header
        // and may be null.
        String userId = getUserId(request);
        String deptId = request.getHeader("sinoform-current-dept-id");
        return ResponseEntity.ok(loginUserService.getLoginUser(userId,deptId));
    }

    @Override
    public ResponseEntity getDeptAndUserInfo(UserAndDeptAO userAndDeptAO){
        // all （全集），selfDept （本部门），deptValue （指定部门）的权限树
        String deptRange = userAndDeptAO.getDeptRange();
        String deptId = userAndDeptAO.getDeptId();
        String parentId = userAndDeptAO.getId();
        // A missing deptRange is treated as the full tree.
        if (StrUtil.isEmpty(deptRange)) {
            deptRange = "all";
        }
        if ("all".equals(deptRange)) {
            // In full-tree mode, a request without a node id starts from the root id "0".
            if (StrUtil.isEmpty(parentId)) {
                parentId = "0";
            }
            List<UserAndDeptTreeVO> userAndDeptTreeVOList = getUserAndDeptTreeVOS(userAndDeptAO, deptId, parentId);
            return ResponseEntity.ok(userAndDeptTreeVOList);
        }else if ("selfDept".equals(deptRange)) {
            UserAndDeptTreeVO parentTreeVO = null;
            // For selfDept, the first call (no id) roots the tree at the caller's department and
            // wraps that department's children under a node for it. Later calls with an id return
            // that node's children directly.
            if (StrUtil.isEmpty(parentId)) {
                parentId = deptId;
                parentTreeVO = getByDeptId(deptId);
                if(parentTreeVO == null){
                    // Returns a 400 with a message body instead of throwing when the caller's
                    // department cannot be resolved.
                    return ResponseEntity.badRequest().body("用户的部门信息未找到");
                }
            }
            List<UserAndDeptTreeVO> userAndDeptTreeVOList = getUserAndDeptTreeVOS(userAndDeptAO, deptId, parentId);
            List<UserAndDeptTreeVO> selfDeptRangeList = new ArrayList<>(1);
            if (parentTreeVO != null) {
                parentTreeVO.setChildren(userAndDeptTreeVOList);
                selfDeptRangeList.add(parentTreeVO);
            } else {
                selfDeptRangeList = userAndDeptTreeVOList;
            }
            return ResponseEntity.ok(selfDeptRangeList);
        } else if ("deptValue".equals(deptRange)) {
            // An explicit id takes precedence and loads that node's children. Otherwise each
            // comma-separated id in rangeDeptIds becomes a root holding its children, e.g. "d1,d2"
            // gives [d1{children}, d2{children}].
            if (StrUtil.isNotEmpty(userAndDeptAO.getId())) {
                List<UserAndDeptTreeVO> userAndDeptTreeVOList = getUserAndDeptTreeVOS(userAndDeptAO, deptId, userAndDeptAO.getId());
                return ResponseEntity.ok(userAndDeptTreeVOList);
            } else if (StrUtil.isNotEmpty(userAndDeptAO.getRangeDeptIds())) {
                String[] deptValueArr = userAndDeptAO.getRangeDeptIds().split(",");
                List<UserAndDeptTreeVO> selfDeptRangeList = new ArrayList<>(deptValueArr.length);
                for (String deptValueArrItem : deptValueArr) {
                    UserAndDeptTreeVO parentTreeVO = getByDeptId(deptValueArrItem);
                    // One unresolvable department id aborts the whole request with a 400,
                    // discarding roots already built.
                    if(parentTreeVO == null){
                        return ResponseEntity.badRequest().body("用户的部门信息未找到");
                    }
                    List<UserAndDeptTreeVO> userAndDeptTreeVOList = getUserAndDeptTreeVOS(userAndDeptAO, deptId, deptValueArrItem);
                    if (parentTreeVO != null) {
                        parentTreeVO.setChildren(userAndDeptTreeVOList);
                        selfDeptRangeList.add(parentTreeVO);
                    }
                }
                return ResponseEntity.ok(selfDeptRangeList);
            } else {
                // deptValue mode needs either an id or rangeDeptIds.
                throw new FormException("传递的参数rangeDeptIds不可为空");
            }
        } else {
            // Any deptRange other than all, selfDept or deptValue is rejected.
            throw new FormException("不支持的deptRange");
        }
    }


    /**
     * Fetches nodes under parentId, filtered by type and name, then reshapes them. Type "dept"
     * goes through changeDeptTree, and any other type, including null, goes through
     * changeUserTree. A non-empty name sets isLike, which is passed along with deptId.
     */
    private List<UserAndDeptTreeVO> getUserAndDeptTreeVOS(UserAndDeptAO userAndDeptAO, String deptId, String parentId) {
        List<UserAndDeptTreeVO> userAndDeptTreeVOList = resourceManager.getResourceDeptAndUser(userAndDeptAO.getType(), parentId,userAndDeptAO.getName());
        boolean isLike = false;
        if(StrUtil.isNotEmpty(userAndDeptAO.getName())){
            isLike = true;
        }
        if("dept".equals(userAndDeptAO.getType())){
            userAndDeptTreeVOList = UserAndDeptTreeVO.changeDeptTree(userAndDeptTreeVOList,isLike,deptId);
        }else{
            userAndDeptTreeVOList = UserAndDeptTreeVO.changeUserTree(userAndDeptTreeVOList,isLike,deptId);
        }
        return userAndDeptTreeVOList;
    }

    @Override
    public ResponseEntity setCommonConfig(CommonConfig commonConfig) {
        // The type is forced to custom_css, overriding whatever the client sent, so the save lands
        // under the key getCommonConfig reads.
        commonConfig.setType("custom_css");
        commonConfigService.save(commonConfig);
        return ResponseEntity.ok(commonConfig);
    }

    @Override
    public ResponseEntity getCommonConfig(WebRequest request) {

        // Reads the CSS stored under the same custom_css type that setCommonConfig writes.
        String custemCss = commonConfigService.getByType("custom_css").getCustomCss();
        if (StrUtil.isNotEmpty(custemCss)) {
            // The ETag is the MD5 hex of the CSS bytes in the platform default charset, so it
            // changes when the content changes. checkNotModified compares it with the request's
            // If-None-Match header.
            String etag = DigestUtils.md5DigestAsHex(custemCss.getBytes());
            if (request.checkNotModified(etag)) {
                // A matching tag yields a 304 with no body, so the client keeps its cached copy.
                return ResponseEntity.status(304).build();
            }

            return ResponseEntity.ok().eTag(etag).body(custemCss);
        } else {
            // Empty or missing CSS returns a 200 with no body and no ETag.
            return ResponseEntity.ok().build();
        }
    }

    @Override
    public ResponseEntity getUserInfoByUserId(String userId)
    {
        // The JSON from the resource manager is returned unchanged.
        JSONObject userInfoJson=resourceManager.getUserInfoById(userId);
        return ResponseEntity.ok(userInfoJson);

    }

    /**
     * Returns null when the resource manager has no record for the id. Otherwise it builds a
     * non-leaf, selectable node whose name and title both come from deptname.
     */
    private UserAndDeptTreeVO getByDeptId(String deptId) {
        JSONObject deptInfo = resourceManager.getDeptInfoByDeptId(deptId);
        UserAndDeptTreeVO parentTreeVO = null;
        if(deptInfo != null) {
            parentTreeVO = new UserAndDeptTreeVO();
            parentTreeVO.setId(deptInfo.getString("deptid"));
            parentTreeVO.setName(deptInfo.getString("deptname"));
            parentTreeVO.setLeaf(false);
            parentTreeVO.setTitle(deptInfo.getString("deptname"));
            parentTreeVO.setSelectable(Boolean.TRUE);
        }
        return parentTreeVO;
    }
}
