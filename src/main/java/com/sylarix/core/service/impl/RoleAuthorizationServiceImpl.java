/*
 * Grants and revokes a user's roles through UiasManager, pages stored role authorizations through
 * the DAO, and finds the users of a role with SQL sent to WorkFlowManager. save compares three
 * role lists to decide which grant and revoke calls to make: the app's roles, the user's current
 * roles and the requested roles. The read methods either pass through to the DAO or filter
 * FormRoleService role lists against the roles UiasManager reports for the user. Nothing is kept
 * between calls except the injected collaborators.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.approles.models.SaveUserAppRolesRequest;
import com.sylarix.core.dao.RoleAuthorizationDao;
import com.sylarix.core.service.FormRoleService;
import com.sylarix.core.service.RoleAuthorizationService;
import com.sylarix.data.model.FormRole;
import com.sylarix.data.model.RoleAuthorization;
import com.sylarix.data.vo.AuthUserRoleVO;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.manager.UiasManager;
import com.sylarix.formflow.manager.WorkFlowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RoleAuthorizationServiceImpl implements RoleAuthorizationService {
    private static final Logger log = LoggerFactory.getLogger(RoleAuthorizationServiceImpl.class);

    @Autowired
    private RoleAuthorizationDao roleAuthorizationDao;

    @Autowired
    private FormRoleService formRoleService;

    @Autowired
    private UiasManager uiasManager;

    @Autowired
    private WorkFlowManager workFlowManager;

    @Autowired
    private LoginUserService loginUserService;

    @Override
    public boolean save(SaveUserAppRolesRequest request) {
        String pkdeptid = request.getPkdeptid();
        String appId = request.getAppId();

        // The app's roles are looked up by pkdeptid, while the user's current roles use deptId.
        // Only roles in this app list can be revoked, so roles the user holds in other apps are
        // left alone.
        List<String> appRoles = formRoleService.findByDeptidAndAppId(pkdeptid, appId) // 所有角色
                .stream()
                .map(FormRole::getRoleId)
                .collect(Collectors.toList());
        List<String> existedRoleIds = uiasManager.getRolesOfUser(request.getUserId(), request.getDeptId());
        Function<String, AuthUserRoleVO> authUserRoleVOFunction = roleId -> new AuthUserRoleVO(request.getDeptId(), request.getUserId(), roleId, request.getAuthorId());

        // Example: app roles [A,B,C], user holds [B,C] and the request asks for [A,B]. That gives
        // one grant for A and one revoke for C, and B is untouched. Both streams are lazy, so no
        // UiasManager call happens until reduce runs.
        Stream<Boolean> authStream = request.getRoleIds().stream() // 授权的角色
                .filter(roleId -> !existedRoleIds.contains(roleId))
                .map(authUserRoleVOFunction)
                .map(uiasManager::authUserRole);
        Stream<Boolean> unAuthStream = appRoles.stream() // 取消授权的角色
                .filter(roleId -> !request.getRoleIds().contains(roleId))
                .filter(existedRoleIds::contains)
                .map(authUserRoleVOFunction)
                .map(uiasManager::unAuthUserRole);

        // 合并授权和取消授权的结果
        return Stream.concat(authStream, unAuthStream)
                .reduce(true, (in, out) -> in && out); // 返回true，则授权和取消授权全部成功
    }

    @Override
    public List<RoleAuthorization> findAuthByUserIdAndAppId(String userId, String appId) {
        return roleAuthorizationDao.findByUserIdAndAppId(userId, appId);
    }

    @Override
    public Page<RoleAuthorization> findByRoleId(Pageable pageable, String roleId, String userName, String deptName) {
        List<RoleAuthorization> authList = new ArrayList<>();
        long authCount = 0;
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(deptName)) {
            authList = roleAuthorizationDao.findByRoleIdAndUserNameLikeAndDeptNameLike(pageable, roleId, userName, deptName);
            authCount = roleAuthorizationDao.findByRoleIdAndUserNameLikeAndDeptNameLike(roleId, userName, deptName).size();
        } else if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(deptName)) {
            authList = roleAuthorizationDao.findByRoleId(pageable, roleId);
            authCount = roleAuthorizationDao.findByRoleId(roleId).size();
        } else if (StringUtils.isEmpty(userName)) {
            authList = roleAuthorizationDao.findByRoleIdAndDeptNameLike(pageable, roleId, deptName);
            authCount = roleAuthorizationDao.findByRoleIdAndDeptNameLike(roleId, deptName).size();
        } else if (StringUtils.isEmpty(deptName)) {
            authList = roleAuthorizationDao.findByRoleIdAndUserNameLike(pageable, roleId, userName);
            authCount = roleAuthorizationDao.findByRoleIdAndUserNameLike(roleId, userName).size();
        }
        return new PageImpl<RoleAuthorization>(authList, pageable, authCount);
    }

    @Override
    public List<FormRole> findRoleByUserIdAndAppId(String deptId, String userId, String appId) {
        // Keeps the app's roles that the user holds in the department, in roleList order. A role
        // the user holds outside this app is dropped.
        List<FormRole> roleList = formRoleService.findByAppIdDeptlevel(deptId, appId);
        List<String> userRoleList = uiasManager.getRolesOfUser(userId, deptId);
        return roleList.stream()
                .filter(formRole -> userRoleList.contains(formRole.getRoleId()))
                .collect(Collectors.toList());
    }

    @Override
    public String checkAuthByRoleId(String roleId) {
        Collection authList = uiasManager.getUserByRoleId(roleId);
        // Returns "0" when at least one user holds the role and "1" when none does, which includes
        // a null result from the lookup.
        if (CollUtil.isNotEmpty(authList)) {
            return "0";
        }
        return "1";
    }

    @Override
    public JSONArray getUserInfo(String roleId, String userName, String deptName) {
        JSONArray userArr = new JSONArray();
        // With no role id, no SQL is sent and an empty array comes back.
        if (StringUtils.isEmpty(roleId)) {
            log.info("getUserInfo方法角色id为空");
            return userArr;
        }
        StringBuilder baseSql = new StringBuilder();
        baseSql.append("SELECT ");
        baseSql.append("U.USERID, ")
                .append("U.USERNAME, ")
                .append("U.USER_NM, ")
                .append("U.CA_G_CODE, ")
                .append("U.USERNAMEFULL, ")
                .append("U.NOTE, ")
                .append("U.STATUS, ")
                .append("U.USER_STATUS, ")
                .append("UE.DEPTID as deptId, ")
                .append("D.PEAK_DEPTID, ")
                .append("D.DEPTNAME ")
                .append("FROM SYS_FLOW_USER U, SYS_USER_DPRB UE, SYS_FLOW_DEPT D, SYS_USER_FROLE S ")
                .append("WHERE UE.ID = S.U_DEPT_ID AND UE.USERID = U.USERID AND D.DEPTID = UE.DEPTID ")
                .append("AND S.ROLEID = '").append(escapeSql(roleId)).append("'");
        // Each optional filter adds a substring match after escaping; for example, the userName
        // O'Neil becomes like '%O''Neil%'.
        if (!StringUtils.isEmpty(userName)) {
            baseSql.append(" AND U.USERNAMEFULL like '%").append(escapeSql(userName)).append("%'");
        }
        if (!StringUtils.isEmpty(deptName)) {
            baseSql.append(" AND D.DEPTNAME like '%").append(escapeSql(deptName)).append("%'");
        }

        JSONObject res = JSONObject.parseObject(workFlowManager.getDeptDataBySql(baseSql.toString()));
        // The message field is parsed as the user array only when the status is "1"; any other
        // status returns the empty array.
        if ("1".equals(res.getString("status"))) {
            userArr = JSONArray.parseArray(res.getString("message"));
        }
        return userArr;
    }

    // 转义单引号，防止拼接SQL时注入
    private static String escapeSql(String value) {
        // Callers check for an empty value before calling, so the value is never null here.
        return value.replace("'", "''");
    }
}
