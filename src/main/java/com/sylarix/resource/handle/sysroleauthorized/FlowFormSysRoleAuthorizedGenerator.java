/*
 * Builds the permission items a form resource needs from the flow configurations. Department, user
 * and role items come from the candidate settings of each flow node. When the resource type is
 * "create", only nodes of type "startevent" count. When the type is "view", items from a
 * NoFlowFormSysRoleAuthorizedGenerator built on the form design's permission are appended.
 * getFormPermissionItems joins all of these through AuthorizedUtils.concatList.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import com.google.common.collect.Lists;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.Role;
import com.sylarix.core.model.SelectedDept;
import com.sylarix.core.model.User;
import com.sylarix.core.model.rescource.FormPermissionItem;
import com.sylarix.core.model.rescource.RlsyInfo;
import lombok.Data;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 获取需要写入的表单授权信息
 *
 * 1. 添加权限: 角色->视图
 * 2. 添加权限: 流程用户/角色->视图
 * 3. 添加数据权限: 流程用户/角色->表单数据
 * 4. 添加数据权限: 角色（分管部门）->表单数据
 */
@Data
public class FlowFormSysRoleAuthorizedGenerator implements AuthorizedGenerator {
    /**
     * Its type decides the create or view filtering; the getType checks are evaluated lazily on
     * every node.
     */
    private final RlsyInfo rlsyInfo;
    /**
     * Must be non-null, and so must each config's node list, because every stream starts from
     * them.
     */
    private final List<FlowConfig> flowConfigs;
    /**
     * 表单字段定义
     * 权限: 角色->视图列表
     */
    private final FormDesign formDesign;

    public FlowFormSysRoleAuthorizedGenerator(RlsyInfo rlsyInfo, List<FlowConfig> flowConfigs, FormDesign formDesign) {
        this.rlsyInfo = rlsyInfo;
        this.flowConfigs = flowConfigs;
        this.formDesign = formDesign;
    }

    /**
     * 获取当前表单权限
     */
    @Override
    public List<FormPermissionItem> getFormPermissionItems() {
        // The fourth argument is null for any type other than "view".
        return AuthorizedUtils.concatList(
                getAuthorizedDepts(), // 部门视图权限
                getAuthorizedUsers(), // 用户视图
                getAuthorizedRoles(), // 用户角色
                isViewSysRole() ? new NoFlowFormSysRoleAuthorizedGenerator(getFormPermission()).getFormPermissionItems() : null);
    }

    /**
     * 获取表单授权栏目
     */
    public FormPermission getFormPermission(){
        // 表单权限范围
        FormPermission formPermission = formDesign.getPermission();
        // Otherwise the fields below are set on the object that formDesign.getPermission()
        // returned.
        if (formPermission == null) formPermission = new FormPermission();

        // 授数据范围（角色）
        formPermission.setQueryPermissionViewers(formDesign.getQueryPermissionViewers());

        // 授权用户
        List<FormPermissionItem> viewers = userListToPermissionItem(formDesign.getViewers());
        // Admins are appended after viewers, so admins also get view items.
        viewers.addAll(userListToPermissionItem(formDesign.getAdmin()));
        formPermission.setView(viewers);

        // 授权当前表单分管部门
        formPermission.setDeptManagerViewers(formDesign.getDeptManagerViewers());
        // Nothing here changes the collected user list, so a user who is both viewer and admin
        // appears twice.
        return formPermission;
    }

    /**
     * 转换用户列表到表单权限项
     */
    private List<FormPermissionItem> userListToPermissionItem(List<User> userList){
        // Returns a mutable empty list because the caller runs addAll on the result.
        if (userList == null) return Lists.newArrayList();
        return userList.stream()
                .map(user -> new FormPermissionItem("user", user.getId(), user.getDeptId()))
                .collect(Collectors.toList());
    }

    // 授权部门
    public List<FormPermissionItem> getAuthorizedDepts() {
        // 收集授权部门
        return getAuthorRelativeFlowNodes()
                // 拍平部门授权信息
                .filter(node -> Objects.nonNull(node.getCandidate()) && Objects.nonNull(node.getCandidate().getDepts()))
                .flatMap(node -> node.getCandidate().getDepts().stream())
                .map(dept -> new FormPermissionItem("dept", dept.getId()))
                // 去重
                .distinct()
                .collect(Collectors.toList());
    }

    // 授权用户
    public List<FormPermissionItem> getAuthorizedUsers() {
        // 收集授权用户
        return getAuthorRelativeFlowNodes()
                // 拍平用户授权信息
                .filter(node -> Objects.nonNull(node.getCandidate()) && Objects.nonNull(node.getCandidate().getUsers()))
                .flatMap(node -> node.getCandidate().getUsers().stream())
                // 获取用户id及所属部门
                .map(user -> new FormPermissionItem("user", user.getId(),user.getDeptId()))
                .collect(Collectors.toList());
    }

    /**
     * 根据配置时流程节点来获取授权角色
     * （注意：不包括用户和部门所属的角色）
     */
    public List<FormPermissionItem> getAuthorizedRoles() {
        // 收集授权角色列表（拍平当前流程配置中角色列表）
        return flowConfigs.stream()
                // 收集流程中授权角色项（带上流程的范围筛选）
                .flatMap(flowConfig -> getAuthorizedRolesOfFlowConfig(flowConfig).stream())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 获取流程配置中的授权角色
     */
    public List<FormPermissionItem> getAuthorizedRolesOfFlowConfig(FlowConfig flowConfig){
        // Used as the fallback department range for nodes that select no departments themselves.
        List<SelectedDept> deptScope = flowConfig.getDeptScope();

        // Keeps nodes that have a candidate with a non-empty role list. The same create-only-start
        // filter as getAuthorRelativeFlowNodes applies here.
        return flowConfig.getNodes().stream()
                // 筛选出流程（注意：如果为创建权限的关联资源，则仅允许开始节点的角色进行授权）
                .filter(node -> !isCreateSysRole() || "startevent".equals(node.getType()))
                // 筛选出配置角色相关项
                .filter(node -> Objects.nonNull(node.getCandidate()) && !isEmptyCollection(node.getCandidate().getRoles()))
                .flatMap(node -> {
                    // 如果节点的部门配置了，则从节点中获取部门范围，否则使用流程的部门范围
                    List<SelectedDept> depts = isEmptyCollection(node.getSelectedDepts()) ? deptScope: node.getSelectedDepts();
                    // Each branch below consumes this single-use stream exactly once.
                    Stream<String> roleIds = node.getCandidate().getRoles().stream().map(Role::getId);
                    // 注意: 如果部门范围为空，则代表不受部门限制
                    if (isEmptyCollection(depts)){
                        // An empty node range and an empty flow range together give
                        // department-free role items.
                        return roleIds.map(roleId -> new FormPermissionItem("role",roleId));
                    }else {
                        // Collected to a list because it is streamed again for every role.
                        List<String> deptIds = depts.stream().map(SelectedDept::getId).collect(Collectors.toList());
                        // Builds the cross product: roles [r1, r2] with depts [d1, d2] give four
                        // items, (r1,d1), (r1,d2), (r2,d1) and (r2,d2).
                        return roleIds.flatMap(roleId -> deptIds.stream().map(deptId -> new FormPermissionItem("role", roleId, deptId)));
                    }
                })
                .collect(Collectors.toList());
    }

    private <T> boolean isEmptyCollection(Collection<T> items){
        // Treats null and empty the same, so a missing range means unrestricted.
        return  items==null || items.isEmpty();
    }

    /**
     * 获取受权流程节点列表
     */
    private Stream<FlowNode> getAuthorRelativeFlowNodes(){
        // Unlike the role and department lists, user items built from these nodes are not passed
        // through distinct(), so duplicates are kept.
        return flowConfigs.stream()
                .flatMap(flowConfig -> flowConfig.getNodes().stream())
                // 创建权限仅取开始节点
                .filter(node -> !isCreateSysRole() || "startevent".equals(node.getType()));
    }

    public boolean isCreateSysRole(){
        // The constant is on the left, so a null type yields false rather than an exception.
        return "create".equals(rlsyInfo.getType());
    }

    public boolean isViewSysRole(){
        // The type cannot be both "create" and "view", so at most one of these two checks is true.
        return "view".equals(rlsyInfo.getType());
    }
}
