/*
 * Resolves full endpoint URLs. Most getters return a complete URL from UrlConfiguration when one
 * is set. Otherwise they join a base address from that configuration with a fixed path from
 * UrlConstant. Four bases are used, chosen per getter: the workflow base, the workflow design
 * base, the uias base and the resource base. Three getters pass their configured value through
 * with no fallback. Nothing is cached, so each call reads the current configuration and constant
 * afresh.
 */
package com.sylarix.config;

import cn.hutool.core.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Registered as a Spring bean so the URL rules sit in one place. This class writes no fields of
 * its own after injection.
 */
@Component
public class UrlBuild {

    /**
     * Field injection fills this after construction. A UrlBuild created with new outside Spring
     * leaves it null, and every getter would then throw NullPointerException on its first
     * dereference.
     */
    @Autowired
    private UrlConfiguration urlConfiguration;

    /**
     * 同步资源发布记录到资源查询服务
     */
    public String getResourcePublishUrl() {
        // Returned as configured with no default path, so an unset property reaches the caller as
        // null or empty and the caller must handle that.
        return urlConfiguration.getResourcePublishUrl();
    }

    /**
     * 同步待办事项到资源查询
     */
    public String getSyncWorkflowItemsUrl() {
        // Same pass-through as the publish URL: this endpoint has no UrlConstant fallback.
        return urlConfiguration.getSyncWorkflowItemsUrl();
    }

    /**
     * util项目、地址加上流程端口、不加上/outcontrol/doWorkFlowBean
     *
     * @return 流程引擎处理入口
     */
    public String getToFlowUrl() {
        // This is the override check used by the fallback getters. Hutool's StrUtil.isEmpty treats
        // null and "" as unset. A value of only spaces counts as set and is returned untrimmed.
        if (StrUtil.isEmpty(urlConfiguration.getToFlowUrl())) {
            // Plain concatenation with no separator handling. Each UrlConstant path starts with
            // "/", so a base ending in "/wf" gives "/wf/outcontrol/doWorkFlowBean", while a base
            // ending in "/wf/" gives a doubled slash. If the base itself is null, Java
            // concatenation yields the literal text "null" followed by the path.
            return urlConfiguration.getWorkflowUrl() + UrlConstant.toFlowUrl;
        } else {
            // A configured override wins outright and must already be the complete URL; no path is
            // appended to it.
            return urlConfiguration.getToFlowUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 查询已办任务
     */
    public String getDoneUrl() {
        // An unset done URL falls back to the workflow base plus /processdata/getHadDone, by the
        // same rule as the flow entry above.
        if (StrUtil.isEmpty(urlConfiguration.getDoneUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.doneUrl;
        } else {
            return urlConfiguration.getDoneUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 查询待办任务
     */
    public String getTodoUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getTodoUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.todoUrl;
        } else {
            return urlConfiguration.getTodoUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 查询读写权限
     */
    public String getWriteOrReadCountUrl() {
        // The getters from here through the flow status getter share the workflow base and a
        // /processdata path. Only the UrlConstant field and the override property differ between
        // them.
        if (StrUtil.isEmpty(urlConfiguration.getWriteOrReadCountUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.writeOrReadCountUrl;
        } else {
            return urlConfiguration.getWriteOrReadCountUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 工作流辐射节点配置
     */
    public String getWfleveConfigUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getWfleveConfigUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.wfleveConfigUrl;
        } else {
            return urlConfiguration.getWfleveConfigUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 查询当前流程状态
     */
    public String getCurStateUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getCurStateUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.curStateUrl;
        } else {
            return urlConfiguration.getCurStateUrl();
        }
    }


    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 根据流程id查询业务数据写权限
     */
    public String getGetWriteVoByIdUrl() {
        // Write-permission lookup by flow id. The read counterpart below differs only in the
        // constant and the property it reads.
        if (StrUtil.isEmpty(urlConfiguration.getGetWriteVoByIdUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.getWriteVoByIdUrl;
        } else {
            return urlConfiguration.getGetWriteVoByIdUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 根据流程id查询业务数据读权限
     */
    public String getGetReadVoByIdUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getGetReadVoByIdUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.getReadVoByIdUrl;
        } else {
            return urlConfiguration.getGetReadVoByIdUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 获取流程流转历史
     */
    public String getFlowCourseUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getFlowCourseUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.flowCourseUrl;
        } else {
            return urlConfiguration.getFlowCourseUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 获取流程状态
     */
    public String getFlowStatusUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getFlowStatusUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.flowStatusUrl;
        } else {
            return urlConfiguration.getFlowStatusUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 获取是否可以被撤销
     */
    public String getCanCancelUrl() {
        // From the cancel check through the sign flag getter, the fallback paths use the
        // /proceecontrol prefix, still on the workflow base.
        if (StrUtil.isEmpty(urlConfiguration.getCanCancelUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.canCancelUrl;
        } else {
            return urlConfiguration.getCanCancelUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 撤销流程
     */
    public String getCancelFlowUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getCancelFlowUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.cancelFlowUrl;
        } else {
            return urlConfiguration.getCancelFlowUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 转办流程
     */
    public String getAppointToOtherUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getAppointToOtherUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.appointToOtherUrl;
        } else {
            return urlConfiguration.getAppointToOtherUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 是否可以跳转节点
     */
    public String getCanJumpWfleveUrl() {
        // This check getter and the jump getter below resolve independently, so an override on one
        // does not change the other.
        if (StrUtil.isEmpty(urlConfiguration.getCanJumpWfleveUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.canJumpWfleveUrl;
        } else {
            return urlConfiguration.getCanJumpWfleveUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 节点跳转
     */
    public String getJumpWfleveUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getJumpWfleveUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.jumpWfleveUrl;
        } else {
            return urlConfiguration.getJumpWfleveUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 完结流程
     */
    public String getCleanUpUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getCleanUpUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.cleanUpUrl;
        } else {
            return urlConfiguration.getCleanUpUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 设置是否法务
     */
    public String getSetSignFlagUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getSetSignFlagUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.setSignFlagUrl;
        } else {
            return urlConfiguration.getSetSignFlagUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 根据sql查询业务数据
     */
    public String getGetDataBySqlUrl() {
        // Back to a /processdata path on the workflow base, after the run of /proceecontrol
        // endpoints.
        if (StrUtil.isEmpty(urlConfiguration.getGetDataBySqlUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.getDataBySqlUrl;
        } else {
            return urlConfiguration.getGetDataBySqlUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 保存新建流程到引擎
     */
    public String getSaveNewWorkFlowUrl() {
        // The design base, not the workflow base, is the fallback here. This getter and the next
        // two follow workflowDesignUrl, so setting only workflowUrl leaves them without a usable
        // base.
        if (StrUtil.isEmpty(urlConfiguration.getSaveNewWorkFlowUrl())) {
            return urlConfiguration.getWorkflowDesignUrl() + UrlConstant.saveNewWorkFlowUrl;
        } else {
            return urlConfiguration.getSaveNewWorkFlowUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 保存已有流程变更进入引擎
     */
    public String getSaveFlowUrl() {
        // Same design-base fallback, with the path /flowService/saveFlow.
        if (StrUtil.isEmpty(urlConfiguration.getSaveFlowUrl())) {
            return urlConfiguration.getWorkflowDesignUrl() + UrlConstant.saveFlowUrl;
        } else {
            return urlConfiguration.getSaveFlowUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 流程节点人员树结构
     */
    public String getOrgTreeUrl() {
        // The tree endpoint also falls back to the design base, but under /flexService rather than
        // /flowService.
        if (StrUtil.isEmpty(urlConfiguration.getOrgTreeUrl())) {
            return urlConfiguration.getWorkflowDesignUrl() + UrlConstant.orgTreeUrl;
        } else {
            return urlConfiguration.getOrgTreeUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据流程id、获取角色列表
     */
    public String getGetFlowRolesById() {
        // From here most fallbacks use the uias base with /resource, /dept, /user or /sysAuditLog
        // paths.
        if (StrUtil.isEmpty(urlConfiguration.getGetFlowRolesById())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getFlowRolesById;
        } else {
            return urlConfiguration.getGetFlowRolesById();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据userId + deptId 查询该人员所在部门的节点
     */
    public String getGetFlowRolesByUserIdAndDeptIdUrl() {
        // The property getter carries an Url suffix that the constant name lacks. The fallback
        // path is /resource/getFlowRoles, which is not derived from either name.
        if (StrUtil.isEmpty(urlConfiguration.getGetFlowRolesByUserIdAndDeptIdUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getFlowRolesByUserIdAndDeptId;
        } else {
            return urlConfiguration.getGetFlowRolesByUserIdAndDeptIdUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 已授权用户
     */
    public String getAuthUserRolesUrl() {
        // The property getter is singular (getAuthUserRoleUrl) while this method is plural, so
        // search by the property name when tracing configuration.
        if (StrUtil.isEmpty(urlConfiguration.getAuthUserRoleUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.authUserRoleUrl;
        } else {
            return urlConfiguration.getAuthUserRoleUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 未授权用户
     */
    public String getUnAuthUserRolesUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getUnAuthUserRoleUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.unAuthUserRoleUrl;
        } else {
            return urlConfiguration.getUnAuthUserRoleUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取用户下所有部门
     */
    public String getGetAllDeptByUserId() {
        // An unset value falls back to the uias base plus /dept/getAllDeptByUserId.
        if (StrUtil.isEmpty(urlConfiguration.getGetAllDeptByUserId())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getAllDeptByUserId;
        } else {
            return urlConfiguration.getGetAllDeptByUserId();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取上级部门
     */
    public String getGetAllSuperDeptById() {
        // Fallback is /dept/getAllSuperDeptById on the uias base; an override here affects only
        // this endpoint.
        if (StrUtil.isEmpty(urlConfiguration.getGetAllSuperDeptById())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getAllSuperDeptById;
        } else {
            return urlConfiguration.getGetAllSuperDeptById();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取用户信息
     */
    public String getGetUserInfoByIdUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getGetUserInfoByIdUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getUserInfoByIdUrl;
        } else {
            return urlConfiguration.getGetUserInfoByIdUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取所有部门和用户
     */
    public String getGetDeptAndUserInfoUrl() {
        // Fallback path is /dept/getAsyDeptAndUserTree, so the property name and the path differ.
        if (StrUtil.isEmpty(urlConfiguration.getGetDeptAndUserInfoUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getDeptAndUserInfoUrl;
        } else {
            return urlConfiguration.getGetDeptAndUserInfoUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取部门信息
     */
    public String getGetDeptInfoBydeptId() {
        // 优先使用 getGetDeptInfoBydeptId 配置、其次使用 getGetDeptInfoByDeptId 配置
        if(!StringUtils.isEmpty(urlConfiguration.getGetDeptInfoBydeptId())){
            // The first key wins whenever it holds any text. It is checked with Spring's
            // StringUtils.isEmpty, which, like StrUtil.isEmpty, treats null and "" as empty.
            return  urlConfiguration.getGetDeptInfoBydeptId();
        }
        // Reached only when the first key is null or empty. This second key differs from the first
        // only in the case of the d in deptId.
        if (StrUtil.isEmpty(urlConfiguration.getGetDeptInfoByDeptId())) {
            // When both keys are empty, the result is the uias base plus /dept/getFlowDept.
            return urlConfiguration.getUiasUrl() + UrlConstant.getDeptInfoBydeptId;
        } else {
            // Trace: if the first key is "" and the second is set, the second is returned
            // unchanged. If both are set, the first was already returned above and this one is
            // never read.
            return urlConfiguration.getGetDeptInfoByDeptId();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 送资源服务
     */
    public String getSendResourceUrl() {
        // The resource base fallback starts here. This getter and the next three append to
        // resourceUrl rather than the uias base; this one uses /sysAuditLog/logProcessSave.
        if (StrUtil.isEmpty(urlConfiguration.getSendResourceUrl())) {
            return urlConfiguration.getResourceUrl() + UrlConstant.sendResourceUrl;
        } else {
            return urlConfiguration.getSendResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取资源服务
     */
    public String getGetSendResourceUrl() {
        // Falls back to resourceUrl plus /resource/getAllById, although the constant is named
        // getSendResourceUrl.
        if (StrUtil.isEmpty(urlConfiguration.getGetSendResourceUrl())) {
            return urlConfiguration.getResourceUrl() + UrlConstant.getSendResourceUrl;
        } else {
            return urlConfiguration.getGetSendResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据资源id获取资源
     */
    public String getGetAllReByIdUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getGetAllReByIdUrl())) {
            return urlConfiguration.getResourceUrl() + UrlConstant.getAllReByIdUrl;
        } else {
            return urlConfiguration.getGetAllReByIdUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据父级父资源Id获取子资源
     */
    public String getGetAllReByPidUrl() {
        // The fallback path is /resource/getResourceByRid, even though the method name speaks of a
        // Pid.
        if (StrUtil.isEmpty(urlConfiguration.getGetAllReByPidUrl())) {
            return urlConfiguration.getResourceUrl() + UrlConstant.getAllReByPidUrl;
        } else {
            return urlConfiguration.getGetAllReByPidUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 保存资源
     */
    public String getGetSaveResourceUrl() {
        // Unlike the four getters above, saving a resource falls back to the uias base, as do
        // sort, update and move below.
        if (StrUtil.isEmpty(urlConfiguration.getGetSaveResourceUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getSaveResourceUrl;
        } else {
            return urlConfiguration.getGetSaveResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 资源排序
     */
    public String getSortResourceUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getSortResourceUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getSortResourceUrl;
        } else {
            return urlConfiguration.getSortResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 更新资源
     */
    public String getUpdateResourceUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getUpdateResourceUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.updateResourceUrl;
        } else {
            return urlConfiguration.getUpdateResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据sql查询部门数据
     */
    public String getGetDeptDataBySql() {
        // Fallback is /dept/getDataBySql on the uias base, a different endpoint from the workflow
        // /processdata/getDataBySql resolved earlier.
        if (StrUtil.isEmpty(urlConfiguration.getGetDeptDataBySql())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getDeptDataBySql;
        } else {
            return urlConfiguration.getGetDeptDataBySql();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 拖拽排序Url
     */
    public String getMoveResourceUrl() {
        if (StrUtil.isEmpty(urlConfiguration.getMoveResourceUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.moveResourceUrl;
        } else {
            return urlConfiguration.getMoveResourceUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取上级部门等级Url
     */
    public String getDeptLevel() {
        // The method name drops the Get and Url that the property getter (getGetDeptLevelUrl) and
        // the constant (getDeptLevelUrl) carry.
        if (StrUtil.isEmpty(urlConfiguration.getGetDeptLevelUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getDeptLevelUrl;
        } else {
            return urlConfiguration.getGetDeptLevelUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 保存角色Url
     */
    public String getSaveRoleUrl() {
        // The property getter has a doubled Get prefix; the fallback path is /resource/saveRole on
        // the uias base.
        if (StrUtil.isEmpty(urlConfiguration.getGetSaveRoleUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getSaveRoleUrl;
        } else {
            return urlConfiguration.getGetSaveRoleUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 删除角色Url
     */
    public String getDeleteRoleUrl() {
        // Delete role falls back to /resource/deleteRole; its property getter also has the doubled
        // Get prefix.
        if (StrUtil.isEmpty(urlConfiguration.getGetDeleteRoleUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getDeleteRoleUrl;
        } else {
            return urlConfiguration.getGetDeleteRoleUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 保存用户角色对应关系
     */
    public String getSaveUserRole() {
        // The method name says SaveUserRole, but it reads the getGetSaveUserFroleList property and
        // falls back to /resource/saveUserFroleList.
        if (StrUtil.isEmpty(urlConfiguration.getGetSaveUserFroleList())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getSaveUserFroleList;
        } else {
            return urlConfiguration.getGetSaveUserFroleList();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 保存日志Url
     */
    public String getSaveLogUrl() {
        // Log saving uses a /sysAuditLog path on the uias base, whereas the sendResource getter
        // puts its /sysAuditLog path on the resource base.
        if (StrUtil.isEmpty(urlConfiguration.getSaveLogUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.saveLogUrl;
        } else {
            return urlConfiguration.getSaveLogUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 查询资源id Url
     */
    public String getGetResourceId() {
        if (StrUtil.isEmpty(urlConfiguration.getGetResourceId())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getResourceId;
        } else {
            return urlConfiguration.getGetResourceId();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 获取权限信息 Url
     */
    public String getGetAuthByUrl() {
        // Fallback is /resource/getAuthByUrl on the uias base.
        if (StrUtil.isEmpty(urlConfiguration.getGetAuthByUrl())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getAuthByUrl;
        } else {
            return urlConfiguration.getGetAuthByUrl();
        }
    }

    /**
     * 同步检测表到业务数据查询服务
     */
    public String getAuditTableUrl() {
        // Third pass-through getter: no base or path is added, so the configured value is returned
        // as is, null included.
        return urlConfiguration.getAuditTableUrl();
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在认证服务中
     * 如果想自己自定义请完整配置
     *
     * @return 根据角色Id获取用户 Url
     */
    public String getUserByRoleId() {
        // Read through getGetUserByRoleId, although the method itself has a single get prefix; the
        // fallback is /user/getUserByRoleId.
        if (StrUtil.isEmpty(urlConfiguration.getGetUserByRoleId())) {
            return urlConfiguration.getUiasUrl() + UrlConstant.getUserByRoleId;
        } else {
            return urlConfiguration.getGetUserByRoleId();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 流程挂起处理
     */
    public String getSuspendFlowUrl() {
        // Suspend and resume return to the workflow base with /proceecontrol paths, though they
        // sit after the uias getters.
        if (StrUtil.isEmpty(urlConfiguration.getSuspendFlowUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.suspendFlowUrl;
        } else {
            return urlConfiguration.getSuspendFlowUrl();
        }
    }

    /**
     * 根据自身的路由地址、自动加上processdata中的方法进行判断、映射关系在工作流引擎中
     * 如果想自己自定义请完整配置
     *
     * @return 流程恢复处理
     */
    public String getResumeFlowUrl() {
        // The fallback /proceecontrol/resumeFlow mirrors the suspend getter above.
        if (StrUtil.isEmpty(urlConfiguration.getResumeFlowUrl())) {
            return urlConfiguration.getWorkflowUrl() + UrlConstant.resumeFlowUrl;
        } else {
            return urlConfiguration.getResumeFlowUrl();
        }
    }
}
