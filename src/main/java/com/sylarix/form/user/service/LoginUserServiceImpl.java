/*
 * Builds a LoginUserVO describing a user's identity, current department, ancestor department path,
 * roles and all department ids. Each lookup goes through its own Guava LoadingCache, which loads
 * on first use and drops entries a configured number of milliseconds after they are written.
 * getLoginUser resolves the department first, because the department id and name it returns form
 * the key for the ancestor-path lookup.
 */
package com.sylarix.form.user.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.sylarix.bff.AncestorDeptInfo;
import com.sylarix.config.AppConfig;
import com.sylarix.data.vo.RoleInfoVO;
import com.sylarix.formflow.manager.UiasManager;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.resource.manager.ResourceManager;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class LoginUserServiceImpl implements LoginUserService {
    private final ResourceManager resourceManager;

    /**
     * Six independent caches share one expiry mechanism but use three different lifetimes from
     * AppConfig.
     */
    private final LoadingCache<String, JSONObject> userCache;
    private final LoadingCache<String, JSONObject> deptCache;
    private final LoadingCache<String, Collection<RoleInfoVO>> userRolesCache;
    private final LoadingCache<String, AncestorDeptInfo> deptPathCache;
    private final LoadingCache<String, JSONObject> userDefaultDeptCache;
    private final LoadingCache<String, Collection<String>> allDeptIdsCache;


    public LoginUserServiceImpl(ResourceManager resourceManager, UiasManager uiasManager, AppConfig appConfig) {
        this.resourceManager = resourceManager;

        // Each cache time is read as milliseconds, because build passes it with
        // TimeUnit.MILLISECONDS.
        this.deptCache = build(resourceManager::getDeptInfoByDeptId, appConfig.getDeptCacheTime());
        // User info goes through getUserInfoById so the status check runs before anything is
        // cached; a failed load throws and leaves no entry.
        this.userCache = build(this::getUserInfoById, appConfig.getUserCacheTime());
        this.userDefaultDeptCache = build(resourceManager::getDeptByUserId, appConfig.getUserCacheTime());
        this.userRolesCache = build(uiasManager::getRolesOfUser, appConfig.getUserRolesCacheTime());
        this.allDeptIdsCache = build(uiasManager::getDeptIdsOfUser, appConfig.getUserCacheTime());
        this.deptPathCache = build(key -> {
            // Parses the JSON array key, for example ["D1","Sales"], back into deptId at index 0
            // and deptName at index 1.
            final JSONArray keys = JSON.parseArray(key);
            // The key is built in getLoginUser as a JSON array of deptId and deptName.
            return resourceManager.getAncestorDeptInfo(keys.getString(0), keys.getString(1));
        }, appConfig.getDeptPathCacheTime());
    }

    @Override
    public LoginUserVO getLoginUser(String userId) {
        // A null deptId makes the two-argument overload fall back to the user's default
        // department.
        return getLoginUser(userId, null);
    }

    /**
     *
     * @param userId 用户账号
     * @param deptId 部门ID，可为空，该参数为空则取默认主部门
     */
    @Override
    public LoginUserVO getLoginUser(String userId, String deptId) {
        LoginUserVO loginUserVO = new LoginUserVO();
        loginUserVO.setUserId(userId);
        try {
            JSONObject userInfoJson = userCache.get(userId);

            // StringUtils.isEmpty treats both null and "" as absent, so either one selects the
            // default department keyed by userId.
            JSONObject deptInfo = StringUtils.isEmpty(deptId) ? userDefaultDeptCache.get(userId) : deptCache.get(deptId);

            // The caller's deptId is replaced with the id the department record reports, so the
            // path key and the result use the looked-up value.
            deptId = deptInfo.getString("deptid");
            final String deptName = deptInfo.getString("deptname");
            final String abbreviation = deptInfo.getString("abbreviation");
            // Serialising a two-element array gives a single string key, so the same id and name
            // pair reuses one cache entry.
            final AncestorDeptInfo ancestorDeptInfo = deptPathCache.get(JSON.toJSONString(new String[]{deptId, deptName}));
            Collection<RoleInfoVO> roles = userRolesCache.get(userId);
            Collection<String> allDeptIds = allDeptIdsCache.get(userId);

            String userName = userInfoJson.getString("userFullName");
            List<String> deptPath = ancestorDeptInfo.getAncestorDeptStr();
            List<String> deptNamePath = ancestorDeptInfo.getAncestorDeptNameStr();
            final String treeId = deptInfo.getString("treeId");
            final String unitDeptId = deptInfo.getString("peek_deptId");
            loginUserVO.setUserName(userName);
            loginUserVO.setAbbreviation(abbreviation);
            loginUserVO.setDeptId(deptId);
            loginUserVO.setDeptName(deptName);
            loginUserVO.setDeptInfo(deptPath);
            loginUserVO.setDeptInfoName(deptNamePath);
            loginUserVO.setOperTreeId(treeId);
            loginUserVO.setUnitDeptId(unitDeptId);
            // Role ids and role names are built as separate lists from the same cached role
            // collection.
            loginUserVO.setRoleIds(roles.stream().map(RoleInfoVO::getRolesId).collect(Collectors.toList()));
            loginUserVO.setRoleNames(roles.stream().map(RoleInfoVO::getRolesName).collect(Collectors.toList()));
            loginUserVO.setAllDeptIds(allDeptIds);

            return loginUserVO;
        } catch (ExecutionException e) {
            // Checked loader failures are rethrown unchecked, so callers of getLoginUser do not
            // have to handle them.
            throw new RuntimeException(e);
        }
    }

    private JSONObject getUserInfoById(String userId) {
        JSONObject result = resourceManager.getUserInfoById(userId);
        // A status of "1" counts as success, and only the first element of the userInfo array is
        // returned. Any other status throws with the response's msg text.
        if (result.getString("status").equals("1")) {
            return result.getJSONArray("userInfo").getJSONObject(0);
        } else {
            throw new RuntimeException("获取用户" + userId + "信息失败，失败日志是：" + result.getString("msg"));
        }
    }

    /**
     * Wraps a plain function as a CacheLoader whose entries expire cacheTime milliseconds after
     * loading. A key is loaded again on its first get after expiry, and a loader returning null
     * makes Guava's get fail instead of caching it.
     */
    private <T, V> LoadingCache<T, V> build(Function<T, V> builder, int cacheTime) {
        return CacheBuilder.newBuilder()
                .expireAfterWrite(cacheTime, TimeUnit.MILLISECONDS)
                .build(new CacheLoader<T, V>() {
                    public V load(T key) {
                        return builder.apply(key);
                    }
                });

    }
}
