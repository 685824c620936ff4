/*
 * Holds the relative paths that UrlBuild appends to a configured base address when no complete URL
 * override is set. Every value starts with "/" and none ends with one, so bases should carry no
 * trailing slash. In UrlBuild, the /outcontrol, /processdata and /proceecontrol paths go to the
 * workflow base, and /flowService and /flexService go to the design base. The /resource, /dept,
 * /user and /sysAuditLog paths go to the uias base, except sendResourceUrl, getSendResourceUrl,
 * getAllReByIdUrl and getAllReByPidUrl, which go to the resource base.
 */
package com.sylarix.config;

/**
 * The fields are public static and not final, so an assignment from any code changes the path that
 * every later UrlBuild call appends, for all callers at once. UrlBuild reads the fields on each
 * call. Field names do not always match their values: getAllReByPidUrl holds
 * /resource/getResourceByRid and sendResourceUrl holds /sysAuditLog/logProcessSave, so check the
 * value, not the name.
 */
public class UrlConstant {
    /**
     * 流程引擎入口
     */
    public static String toFlowUrl = "/outcontrol/doWorkFlowBean";
    /**
     * 已办接口地址
     */
    public static String doneUrl = "/processdata/getHadDone";
    /**
     * 待办接口地址
     */
    public static String todoUrl = "/processdata/getWaitDo";
    /**
     * 读写权限接口地址
     */
    public static String writeOrReadCountUrl = "/processdata/getWRCount";
    /**
     * 当前步骤接口地址
     */
    public static String wfleveConfigUrl = "/processdata/getWfleveConfig";
    /**
     * 当前流程状态接口地址
     */
    public static String curStateUrl = "/processdata/getCurState";
    /**
     * 流程挂起请求地址
     */
    public static String suspendFlowUrl="/proceecontrol/suspendFlow";
    /**
     * 流程恢复请求地址
     */
    public static String resumeFlowUrl="/proceecontrol/resumeFlow";
    /**
     * 根据流程id 查询业务数据写权限
     */
    public static String getWriteVoByIdUrl = "/processdata/getWriteVoById";
    /**
     * 根据流程id 查询业务数据读权限
     */
    public static String getReadVoByIdUrl = "/processdata/getReadVoById";
    /**
     * 获取流程流转历史
     */
    public static String flowCourseUrl = "/processdata/getFlowcourse";
    /**
     * 获取流程状态
     */
    public static String flowStatusUrl = "/processdata/getFlowStatus";
    /**
     * 是否可以撤销
     */
    public static String canCancelUrl = "/proceecontrol/canCancel";
    /**
     * 撤销流程
     */
    public static String cancelFlowUrl = "/proceecontrol/cancelFlowJson";
    /**
     * 转办
     */
    public static String appointToOtherUrl = "/proceecontrol/appointToOther";
    /**
     * 是否可以跳转
     */
    public static String canJumpWfleveUrl = "/proceecontrol/isCanJumpWfleve";
    /**
     * 节点跳转
     */
    public static String jumpWfleveUrl = "/proceecontrol/jumpToWfleveJson";
    /**
     * 完结
     */
    public static String cleanUpUrl = "/proceecontrol/cleanUp";
    /**
     * 设置法务
     */
    public static String setSignFlagUrl = "/proceecontrol/setSignFlag";
    /**
     * 根据sql获取单据信息
     */
    public static String getDataBySqlUrl = "/processdata/getDataBySql";
    /**
     * 保存新建流程
     */
    public static String saveNewWorkFlowUrl = "/flowService/saveNewWorkFlow";
    /**
     * 保存已有流程变更
     */
    public static String saveFlowUrl = "/flowService/saveFlow";
    /**
     * 流程分支节点树
     */
    public static String orgTreeUrl = "/flexService/getOrgTree";
    /**
     * 根据id查询角色表信息
     */
    public static String getFlowRolesById = "/resource/getFlowRolesById";
    /**
     * 根据userId + deptId 查找当前部门或者部门相关的节点
     */
    public static String getFlowRolesByUserIdAndDeptId = "/resource/getFlowRoles";
    /**
     * 分配角色
     */
    public static String authUserRoleUrl = "/resource/saveFroleUserList";
    /**
     * 移除角色
     */
    public static String unAuthUserRoleUrl = "/resource/deleteFTypeUser";

    /**
     * 获取该用户下所有节点
     */
    public static String getAllDeptByUserId = "/dept/getAllDeptByUserId";

    /**
     * 根据部门id查询上级部门
     */
    public static String getAllSuperDeptById = "/dept/getAllSuperDeptById";
    /**
     * 根据用户Id 查询用户信息
     */
    public static String getUserInfoByIdUrl = "/user/getUserInfoById";
    /**
     * 根据部门id 递归查询树结构
     */
    public static String getDeptAndUserInfoUrl = "/dept/getAsyDeptAndUserTree";

    /**
     * 根据部门id 查询部门信息
     */
    public static String getDeptInfoBydeptId = "/dept/getFlowDept";

    /**
     *  保存资源
     */
    public static String getSaveResourceUrl = "/resource/saveResource";

    /**
     * 资源排序
     */
    public static String getSortResourceUrl = "/resource/sortResource";

    /**
     * 更新资源
     */
    public static String updateResourceUrl = "/resource/updateResource";

    /**
     * 拖拽排序
     */
    public static String moveResourceUrl = "/resource/moveResource";
    /**
     * 获取上级部门等级Url
     */
    public static String getDeptLevelUrl =  "/resource/getDeptLevel";

    /**
     * 保存角色
     */
    public static String getSaveRoleUrl = "/resource/saveRole";

    /**
     * 删除角色
     */
    public static String getDeleteRoleUrl = "/resource/deleteRole";

    /**
     *  保存用户角色对照关系
     */
    public static String getSaveUserFroleList = "/resource/saveUserFroleList";

    /**
     * 保存日志
     */
    public static String saveLogUrl = "/sysAuditLog/logSave";
    /**
     * 根据角色Id获取用户
     */
    public static String getUserByRoleId = "/user/getUserByRoleId";

    /**
     *  发布资源
     */
    public static String sendResourceUrl = "/sysAuditLog/logProcessSave";

    /**
     * getAllById
     */
    public static String getSendResourceUrl = "/resource/getAllById";

    /**
     * getAllReById
     */
    public static String getAllReByIdUrl = "/resource/getAllReById";

    /**
     * getAllReByPid
     */
    public static String getAllReByPidUrl = "/resource/getResourceByRid";

    /**
     * getDataBySql
     */
    public static String getDeptDataBySql = "/dept/getDataBySql";
    /**
     * 查询资源id
     */
    public static String getResourceId = "/sysAuditLog/getResourceId";

    /**
     * 查询该用户或角色下的资源
     */
    public static String getAuthByUrl = "/resource/getAuthByUrl";
}
