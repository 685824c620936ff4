package com.sylarix.core.service;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.rescource.RoleAuthModel;
import com.sylarix.data.model.FormRole;

import java.util.Collection;
import java.util.List;

/**
 * @description：表单权限service
 */
public interface FormRoleService {

    /**
     * @description：保存权限
     */
    void save(FormRole formRole);

    /**
     * @description：修改权限
     */
    void update(FormRole formRole);

    /**
     * @description：删除权限
     */
    void delete(String id);

    /**
     * @description：根据id查找权限
     */
    FormRole getById(String id);

    /**
     * @description：列出权限
     */
    Iterable<FormRole> list(String title, String type, String appId);

    /**
     * @description:获取机构层级
     */
    Collection getDeptLevel(String deptId);

    /**
     * @description:根据机构应用id获取权限
     */
    List<FormRole> findByDeptidAndAppId(String deptId, String appId);

    /**
     * @description:校验角色名称和层级
     */
    String checkRoleName(String deptLevel, String title, String appId, String id);

    /**
     * @description:根据id获取角色
     */
    List<FormRole> findAllById(List<String> roleIdList);

    /**
     * @description:根据层级和应用获取角色
     */
    List<FormRole> findByAppIdDeptlevel(String appId, String deptLevel);

    /**
     * @description 发布与删除权限
     * */
    JSONObject pub(JSONObject jsonObject);
    
    /**
     * @description :根据appId获取层级角色数据
     * */
    RoleAuthModel getPubInfo(String appId);
}
