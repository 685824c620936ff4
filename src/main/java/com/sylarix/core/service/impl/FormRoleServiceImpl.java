/*
 * Manages form roles by keeping each role in step between a remote role service, reached through
 * uiasManager, and the local FormRoleDao store, and publishes role-management resources and their
 * permissions. Saves and deletes go to the remote service first, and the local store changes only
 * after that call returns a usable result. Publishing runs a fixed pipeline: load the newest
 * stored resource model, convert the request into a new model, compare the two, and only on a
 * change send the resource, store the returned resourceId, save the model and rewrite the
 * authorization record. Lookups by department level resolve the level through resourceManager
 * before querying locally.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sylarix.core.dao.FormRoleDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.Dept;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.Role;
import com.sylarix.core.model.User;
import com.sylarix.core.model.rescource.FormPermissionItem;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.RoleAuthModel;
import com.sylarix.core.service.FormRoleService;
import com.sylarix.core.service.ResourceModelService;
import com.sylarix.core.service.RoleAuthService;
import com.sylarix.data.model.FormRole;
import com.sylarix.formflow.manager.UiasManager;
import com.sylarix.formflow.vo.SysRoleVO;
import com.sylarix.resource.handle.RoleManageToResourceModelHandler;
import com.sylarix.resource.manager.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class FormRoleServiceImpl implements FormRoleService  {

    private static final Logger log = LoggerFactory.getLogger(FormRoleServiceImpl.class);

    @Autowired
    private FormRoleDao formRoleDao;
    @Autowired
    private UiasManager uiasManager;

    @Autowired
    ResourceModelService resourceModelService;

    @Autowired
    RoleAuthService roleAuthService;

    @Autowired
    ResourceManager resourceManager;

    @Autowired
    private RoleManageToResourceModelHandler roleManageToResourceModelHandler;

    /**
     * System id from configs.systemId, set as subid on every role sent to the remote service by
     * save.
     */
    @Value("${configs.systemId}")
    private String sysId;

    @Override
    public Collection getDeptLevel(String pkdeptid) {
        JSONObject obj = new JSONObject();
        obj.put("pkdeptid", pkdeptid);
        Collection list = uiasManager.getDeptLevel(obj.toString());
        return list;
    }

    @Override
    public void save(FormRole formRole) {
        boolean isAdd =StringUtils.isEmpty(formRole.getRoleId());
        if( StringUtils.isEmpty(formRole.getCreateTime())) {
            String current = DateUtil.formatDateTime(new Date());
            formRole.setCreateTime(current);
        }
        SysRoleVO sysRole = SysRoleVO.toSysRoleModal(formRole);
        sysRole.setSubid(sysId);
        String roleId = uiasManager.saveRole(JSONObject.toJSONString(sysRole));
        // For a new role the remote service supplies the id, so an empty reply aborts before
        // anything is stored locally; on update an empty reply is tolerated and the existing id is
        // kept.
        if(isAdd && StringUtils.isEmpty(roleId)){
            throw new RuntimeException("保存业务角色失败");
        }
        if(isAdd){
            formRole.setRoleId(roleId);
        }

        formRoleDao.save(formRole);
    }

    @Override
    public void update(FormRole formRole){
        save(formRole);
    }

    @Override
    public FormRole getById(String id) {
        Optional<FormRole> formRoleOptional = formRoleDao.findById(id);
        if (formRoleOptional.isPresent()) {
            return formRoleOptional.get();
        }
        throw new FormException("业务角色未找到");
    }

    @Override
    public Iterable<FormRole> list(String appId, String roleName,String code) {
        Iterable<FormRole> formList = new ArrayList<>();;
        if(!StringUtils.isEmpty(roleName)&&!StringUtils.isEmpty(code)){
            formList =  formRoleDao.findByAppIdAndCodeLikeAndRoleNameLike(appId,code,roleName);
        }else if(StringUtils.isEmpty(roleName)&&StringUtils.isEmpty(code)){
            formList =  formRoleDao.findByAppId(appId);
        }else if(StringUtils.isEmpty(roleName)){
            formList = formRoleDao.findByAppIdAndCodeLike(appId,code);
        }else if(StringUtils.isEmpty(code)){
            formList =  formRoleDao.findByAppIdAndRoleNameLike(appId,roleName);
        }
       return formList;
    }

    @Override
    public void delete(String id){
        JSONObject obj = new JSONObject();
        obj.put("roleid", id);
        String result = uiasManager.deleteRole(obj.toJSONString());
        if("1".equals(result)) {
            formRoleDao.deleteById(id);
        }

    }

    @Override
    public List<FormRole> findByDeptidAndAppId(String deptid, String appId) {
        return formRoleDao.findByDeptidAndAppId(deptid, appId);
    }

    @Override
    public List<FormRole> findByAppIdDeptlevel(String deptid, String appId) {
        JSONObject obj = resourceManager.getDeptInfoByDeptId(deptid);
        if(!Objects.isNull(obj)) {
            String dplvId = obj.getString("deptlevel");
            return formRoleDao.findByAppIdAndDplvId(appId, dplvId);
        }
        log.info("findByDeptidAppIdDeptlevel获取到部门信息为空");
        return null;
    }

    @Override
    public String checkRoleName(String dplvId, String roleName, String roleId, String deptid) {
        String status = "0";
        List<FormRole> list = formRoleDao.findByDplvIdAndRoleNameAndDeptid(dplvId, roleName, deptid);
        int listLen = list.size();
        if(StringUtils.isEmpty(roleId)) {
            if(listLen <= 0) {
                status = "1";
            }
        }else {
            if(listLen <= 0) {
                status = "1";
            }else if(listLen == 1 && roleId.equals(list.get(0).getRoleId())) {
                status = "1";
            }
        }

        return status;
    }

    @Override
    public JSONObject pub(JSONObject para) {
        try {
            //1. 获取appId字段
            String appId = para.getString("appId");
            ResourceModel existResourceModel = resourceModelService.findOneByCreateTimeDesc(appId);
            // A deep copy made through a JSON round trip before the handler, which receives the
            // existing model, runs, so the comparison uses the state as it was; with no stored
            // model the copy is null and diff reports a change.
            ResourceModel existResourceModelReplica = JSON.parseObject(JSON.toJSONString(existResourceModel), ResourceModel.class);
            //2. 实体转换
            log.info("开始实体转换..");
            ResourceModel resourceModel = roleManageToResourceModelHandler.roleManageToResourceModel(para, existResourceModel);
            log.info("结束实体转换..:{},下一步资源入库", JSON.toJSONString(resourceModel));

            //3.判断是否需要发布
            boolean isPublicResource = diff(existResourceModelReplica, resourceModel);
            NavigationPosition navigationPostison = JSONObject.parseObject(JSONObject.toJSONString(para.get("navigationPosition")), NavigationPosition.class);
            // When nothing changed, no resource is sent and neither the resource model nor the
            // authorization record is updated.
            if (isPublicResource) {
                //4.发送资源
                JSONObject responseJson = resourceManager.sendResource(resourceModel);
                String reponseStatus = responseJson.getString("status");
                RoleAuthModel roleAuth = new RoleAuthModel();
                roleAuth = roleAuthService.getByAppId(appId);
                //5.错误处理及resourceId回填
                processResult(roleAuth, para, responseJson, reponseStatus);
                //6. 更新资源表
                resourceModelService.saveOrUpdate(resourceModel);
                roleAuth.setNavigationPosition(navigationPostison);
                roleAuth.setAppId(appId);
                //更新权限数据
                saveRoleAuth(para, roleAuth);
            }
            JSONObject returnJson = new JSONObject();
            returnJson.put("state", "0");
            returnJson.put("msg", "");
            returnJson.put("content", para.toJSONString());
            return returnJson;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject returnJson = new JSONObject();
            returnJson.put("state", "1");
            returnJson.put("msg", "角色管理发布失败");
            returnJson.put("content", para.toJSONString());
            log.info("pub返回给前端的数据：{}", JSON.toJSONString(para));
            return returnJson;
        }
    }

    @Override
    public RoleAuthModel getPubInfo(String appId) {
        return roleAuthService.getByAppId(appId);
    }

    /**
     * Republishes when no model exists or when the JSON form of either rlsyConfig or position
     * differs; for example, an identical config with a changed position still returns true.
     */
    private boolean diff(ResourceModel existResourceModel, ResourceModel resourceModel) {
        log.info("对比资源，是否需要发布");
        if (existResourceModel == null) {
            log.info("资源不存在，需要发布");
            return true;
        }
        String existResourceStr = JSON.toJSONString(existResourceModel.getRlsyConfig());
        String resourceStr = JSON.toJSONString(resourceModel.getRlsyConfig());
        String existPositionStr = JSON.toJSONString(existResourceModel.getPosition());
        String positionStr = JSON.toJSONString(resourceModel.getPosition());
        if (resourceStr.equals(existResourceStr) && existPositionStr.equals(positionStr)) {
            log.info("资源相同，不需要重新发布");
            return false;
        }
        log.info("资源不相同，需要重新发布");
        return true;
    }

    private void processResult(RoleAuthModel roleAuth, JSONObject para, JSONObject responseJson, String reponseStatus) {
        // Any status other than "1" aborts publishing with the remote message as the exception
        // text.
        if (!"1".equals(reponseStatus)) {
            log.error("发送资源菜单失败，返回错误:" + responseJson.getString("msg"));
            throw new FormException(responseJson.getString("msg"));
        }
        if (responseJson.containsKey("resourceId")) {
            String resourceId = responseJson.getString("resourceId");
            if (StrUtil.isNotEmpty(resourceId)) {
                para.put("resourceId", resourceId);
                roleAuth.setResourceId(resourceId);
            }
        }
    }


    /**
     * Rebuilds the user, dept and role lists of roleAuth from permission.manageAll, grouping items
     * by their type; items of any other type are dropped. A missing permission returns without
     * saving, while an empty manageAll saves empty lists and so clears earlier grants.
     */
    private void saveRoleAuth(JSONObject para, RoleAuthModel roleAuth) {
        //授权数据转换
        FormPermission formPermission =  JSONObject.parseObject(JSONObject.toJSONString(para.get("permission")), FormPermission.class);
        if(formPermission == null){
            return;
        }
        List<FormPermissionItem>  allList = Lists.newArrayList();
        allList.addAll(formPermission.getManageAll());
        List<User> authorizedUsers = Lists.newArrayList();
        List<Dept> authorizedDepts = Lists.newArrayList();
        List<Role> authorizedRoles = Lists.newArrayList();

        if(CollUtil.isNotEmpty(allList)){
            //人员授权
            allList.stream().filter(a->"user".equals(a.getType())).forEach(a->{
                User user = new User();
                user.setId(a.getId());
                user.setDeptId(a.getDeptId());
                user.setUserName(a.getName());
                authorizedUsers.add(user);

            });
            allList.stream().filter(a->"dept".equals(a.getType())).forEach(a->{
                Dept dept = new Dept();
                dept.setId(a.getId());
                dept.setDeptName(a.getName());
                authorizedDepts.add(dept);

            });
            allList.stream().filter(a->"role".equals(a.getType())).forEach(a->{
                Role role = new Role();
                role.setId(a.getId());
                role.setRoleName(a.getName());
                authorizedRoles.add(role);
            });
        }

        roleAuth.setUserList(authorizedUsers);
        roleAuth.setDeptList(authorizedDepts);
        roleAuth.setRoleList(authorizedRoles);

        roleAuthService.save(roleAuth);
    }

    @Override
    public List<FormRole> findAllById(List<String> ids) {
        // Returns an unmodifiable copy of whatever the DAO found.
        return ImmutableList.copyOf(formRoleDao.findAllById(ids));
    }
}
