/*
 * Holds the HTTP endpoint addresses for the workflow, uias and resource services, filled by Spring
 * Boot from configuration keys under the "url" prefix through the setters. Four base addresses
 * (workflow design, workflow, uias and resource) fall back to an address built from a host value
 * on the injected AppConfig when their key is empty. Every other entry is returned exactly as
 * bound, and stays null when its key is absent. equals, hashCode and toString all read through the
 * getters, so they see the fallback values and need appConfig to be present whenever a base field
 * is empty.
 */
package com.sylarix.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ConfigurationProperties(prefix = "url")
public class UrlConfiguration {

    /*
    * 设计工作流
    * */
    private String workflowDesignUrl;

    /*
    * 流程流转
    * */
    private String workflowUrl;

    /**
     * uias
     */
    private String uiasUrl;

    /**
     * resource
     */
    private String resourceUrl;

    /**
     * 数据同步
     * */
    private String syncWorkflowItemsUrl;

    /**
     * 资源发布
     * */
    private String resourcePublishUrl;

    /**
     * 流程中调用此流程
     * */
    public String toFlowUrl;

    /**
     * This field and the ones after it are public, so other code can read or overwrite them
     * directly without going through the setters. Their getters return whatever was last written,
     * with no fallback and no validation. An absent key therefore yields null, and callers must
     * handle that themselves.
     */
    public String doneUrl;

    public String todoUrl;

    /**
     * Bound from url.write-or-read-count-url. It has the same plain getter/setter pair as its
     * neighbours, so an empty string in configuration comes back as an empty string rather than a
     * default.
     */
    public String writeOrReadCountUrl;

    public String wfleveConfigUrl;

    /**
     * 流程-获取流程当前状态
     * */
    public  String curStateUrl;

    /**
     * 流程-挂起流程
     * */
    public String suspendFlowUrl;

    /**
     * 流程-重启流程信息
     * */
    public String resumeFlowUrl;

    /*
     * 流程-根据WfleVoId的写入权限
     * */
    public String getWriteVoByIdUrl;

    /*
     * 流程-根据WfleVoId的读取权限
     * */
    public String getReadVoByIdUrl;

    /*
    * 流程-查看已流转或正常流程的流向图
    * */
    public String flowCourseUrl;

    /*
    * 流程-获取此业务表流程状态
    * */
    public String flowStatusUrl;

    /**
     * 查看流程是否能被撤回
     * */
    public String canCancelUrl;

    /**
     * 撤回流程
     * */
    public String cancelFlowUrl;

    /**
     * 转办
     * */
    public String appointToOtherUrl;

    public String canJumpWfleveUrl;

    public String jumpWfleveUrl;

    public String cleanUpUrl;

    public String setSignFlagUrl;

    public String getDataBySqlUrl;

    public String saveNewWorkFlowUrl;

    public String saveFlowUrl;

    public String orgTreeUrl;

    /**
     * Names such as this one begin with "get", so the accessors are getGetFlowRolesById and
     * setGetFlowRolesById. The configuration key keeps the prefix: url.get-flow-roles-by-id.
     */
    public String getFlowRolesById;

    public String getFlowRolesByUserIdAndDeptIdUrl;

    public String authUserRoleUrl;

    public String unAuthUserRoleUrl;

    /**
     * Unlike most entries, the name has no "Url" suffix, but it is stored, bound and returned the
     * same way as the other address strings.
     */
    public String getAllDeptByUserId;


    public String getAllSuperDeptById;

    public String getUserInfoByIdUrl;

    public String getDeptAndUserInfoUrl;

    /**
     * This field and the one below differ only in the case of one letter. They are separate
     * fields, each with its own getter/setter pair, so a value written to one is not visible
     * through the other's accessor.
     */
    public String getDeptInfoByDeptId;

    /**
     * This is the lower-case "deptId" spelling. It is read and written only by
     * getGetDeptInfoBydeptId and setGetDeptInfoBydeptId.
     */
    public String getDeptInfoBydeptId;

    public String getDeptLevelUrl;

    /**
     * Returns the lower-case-d field. Because the field name starts with "get", the bean getter
     * name doubles the prefix.
     */
    public String getGetDeptInfoBydeptId() {
        return getDeptInfoBydeptId;
    }

    public void setGetDeptInfoBydeptId(String getDeptInfoBydeptId) {
        this.getDeptInfoBydeptId = getDeptInfoBydeptId;
    }

    /**
     * Returns the upper-case-D field, which is independent of the field returned by
     * getGetDeptInfoBydeptId.
     */
    public String getGetDeptInfoByDeptId() {
        return getDeptInfoByDeptId;
    }

    public void setGetDeptInfoByDeptId(String getDeptInfoByDeptId) {
        this.getDeptInfoByDeptId = getDeptInfoByDeptId;
    }

    /**
     * 新增角色
     * */
    public String getSaveRoleUrl ;

    /**
     * 删除角色
     * */
    public String getDeleteRoleUrl ;

    /**
     * 保存角色内批量人员
     * */
    public String getSaveUserFroleList ;

    /**
     * 根据角色查看角色内人员
     * */
    public String getUserByRoleId ;

    /**
     * 发送资源
     * */
    public String sendResourceUrl ;

    /**
     * 资源中心模块回调，获取权限数据
     * */
    public String getSendResourceUrl ;

    /**
     * 新增资源
     * */
    public String getSaveResourceUrl ;

    /**
     * 资源排序
     * */
    public String sortResourceUrl ;

    /**
     * 资源修改
     * */
    public String updateResourceUrl ;

    /**
     * 根据id获取所有资源
     * */
    public String getAllReByIdUrl ;

    /**
     * 根据父id获取所有资源
     * */
    public String getAllReByPidUrl ;

    /**
     * 获取部门信息
     * */
    public String getDeptDataBySql ;

    /**
     * 移动资源
     * */
    public String moveResourceUrl ;

    /**
     * 保存日志
     * */
    public String saveLogUrl ;

    /**
     * 获取资源id
     *
     */
    public String getResourceId;

    /**
     * Holds a bound address string like its neighbours. Despite the "By" in its name, nothing here
     * takes a parameter or composes a query.
     */
    public String getAuthByUrl;

    /**
     * 审计表配置url
     * */
    public String auditTableUrl;

    /**
     * Filled by field injection after construction, and read only by the four fallback getters and
     * by getAppConfig. equals, hashCode and toString reach it through those getters. It stays null
     * when the class is built outside the container unless setAppConfig is called, and then any
     * fallback getter throws NullPointerException.
     */
    @Autowired
    private AppConfig appConfig;

    public String getWorkflowDesignUrl() {
        if (StringUtils.isEmpty(workflowDesignUrl)) {
            return String.format("http://%s/workflowDesign", appConfig.getWorkflowDesignServerUri());
        }
        return workflowDesignUrl;
    }

    public String getWorkflowUrl() {
        if (StringUtils.isEmpty(workflowUrl)) {
            return String.format("http://%s/workflow", appConfig.getWorkflowServerUri());
        }
        return workflowUrl;
    }

    public String getUiasUrl() {
        if (StringUtils.isEmpty(uiasUrl)) {
            return String.format("http://%s/uias", appConfig.getUiasServerUri());
        }
        return uiasUrl;
    }

    /**
     * The default here uses the same uias host and the same /uias path as getUiasUrl. So when both
     * resourceUrl and uiasUrl are empty, the two getters return identical strings, and only an
     * explicit url.resource-url value makes them differ.
     */
    public String getResourceUrl() {
        if (StringUtils.isEmpty(resourceUrl)) {
            return String.format("http://%s/uias", appConfig.getUiasServerUri());
        }
        return resourceUrl;
    }

    /**
     * From here on, the getters return the raw field with no default. Unlike the four base getters
     * above, an unset key yields null, not a built address.
     */
    public String getAuditTableUrl() {
        return auditTableUrl;
    }

    public String getSyncWorkflowItemsUrl() {
        return syncWorkflowItemsUrl;
    }

    public String getResourcePublishUrl() {
        return resourcePublishUrl;
    }

    /**
     * Reads the public field. A value assigned to toFlowUrl directly, without setToFlowUrl, is
     * returned just the same.
     */
    public String getToFlowUrl() {
        return toFlowUrl;
    }

    public String getDoneUrl() {
        return doneUrl;
    }

    public String getTodoUrl() {
        return todoUrl;
    }

    public String getWriteOrReadCountUrl() {
        return writeOrReadCountUrl;
    }

    public String getWfleveConfigUrl() {
        return wfleveConfigUrl;
    }

    public String getCurStateUrl() {
        return curStateUrl;
    }

    public String getSuspendFlowUrl() {
        return suspendFlowUrl;
    }

    public String getResumeFlowUrl() {
        return resumeFlowUrl;
    }

    /**
     * The doubled "get" comes from the field name getWriteVoByIdUrl plus the bean-getter prefix.
     * The bound key is url.get-write-vo-by-id-url.
     */
    public String getGetWriteVoByIdUrl() {
        return getWriteVoByIdUrl;
    }

    public String getGetReadVoByIdUrl() {
        return getReadVoByIdUrl;
    }

    public String getFlowCourseUrl() {
        return flowCourseUrl;
    }

    public String getFlowStatusUrl() {
        return flowStatusUrl;
    }

    public String getCanCancelUrl() {
        return canCancelUrl;
    }

    public String getCancelFlowUrl() {
        return cancelFlowUrl;
    }

    public String getAppointToOtherUrl() {
        return appointToOtherUrl;
    }

    public String getCanJumpWfleveUrl() {
        return canJumpWfleveUrl;
    }

    public String getJumpWfleveUrl() {
        return jumpWfleveUrl;
    }

    public String getCleanUpUrl() {
        return cleanUpUrl;
    }

    public String getSetSignFlagUrl() {
        return setSignFlagUrl;
    }

    public String getGetDataBySqlUrl() {
        return getDataBySqlUrl;
    }

    public String getSaveNewWorkFlowUrl() {
        return saveNewWorkFlowUrl;
    }

    public String getSaveFlowUrl() {
        return saveFlowUrl;
    }

    public String getOrgTreeUrl() {
        return orgTreeUrl;
    }

    public String getGetFlowRolesById() {
        return getFlowRolesById;
    }

    public String getGetFlowRolesByUserIdAndDeptIdUrl() {
        return getFlowRolesByUserIdAndDeptIdUrl;
    }

    public String getAuthUserRoleUrl() {
        return authUserRoleUrl;
    }

    public String getUnAuthUserRoleUrl() {
        return unAuthUserRoleUrl;
    }

    public String getGetAllDeptByUserId() {
        return getAllDeptByUserId;
    }

    public String getGetAllSuperDeptById() {
        return getAllSuperDeptById;
    }

    public String getGetUserInfoByIdUrl() {
        return getUserInfoByIdUrl;
    }

    public String getGetDeptAndUserInfoUrl() {
        return getDeptAndUserInfoUrl;
    }

    public String getGetDeptLevelUrl() {
        return getDeptLevelUrl;
    }

    public String getGetSaveRoleUrl() {
        return getSaveRoleUrl;
    }

    public String getGetDeleteRoleUrl() {
        return getDeleteRoleUrl;
    }

    public String getGetSaveUserFroleList() {
        return getSaveUserFroleList;
    }

    public String getGetUserByRoleId() {
        return getUserByRoleId;
    }

    /**
     * This getter returns the sendResourceUrl field, not the field named getSendResourceUrl. The
     * similarly named getGetSendResourceUrl below returns that other field.
     */
    public String getSendResourceUrl() {
        return sendResourceUrl;
    }

    /**
     * Returns the field literally named getSendResourceUrl, which is bound from
     * url.get-send-resource-url. It is separate from sendResourceUrl, so the two can hold
     * different addresses.
     */
    public String getGetSendResourceUrl() {
        return getSendResourceUrl;
    }

    /**
     * Returns the getSaveResourceUrl field, bound from url.get-save-resource-url. It has no
     * connection to getResourceUrl or its fallback.
     */
    public String getGetSaveResourceUrl() {
        return getSaveResourceUrl;
    }

    public String getSortResourceUrl() {
        return sortResourceUrl;
    }

    public String getUpdateResourceUrl() {
        return updateResourceUrl;
    }

    public String getGetAllReByIdUrl() {
        return getAllReByIdUrl;
    }

    public String getGetAllReByPidUrl() {
        return getAllReByPidUrl;
    }

    public String getGetDeptDataBySql() {
        return getDeptDataBySql;
    }

    public String getMoveResourceUrl() {
        return moveResourceUrl;
    }

    public String getSaveLogUrl() {
        return saveLogUrl;
    }

    /**
     * Returns the string bound to url.get-resource-id. No id is computed or looked up here.
     */
    public String getGetResourceId() {
        return getResourceId;
    }

    public String getGetAuthByUrl() {
        return getAuthByUrl;
    }

    /**
     * Hands out the injected instance itself, so a caller that changes its host values changes
     * every fallback URL built afterwards, as well as this object's equality and hash.
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Writing null or "" here does not clear the address. getWorkflowDesignUrl then builds the
     * default from AppConfig instead.
     */
    public void setWorkflowDesignUrl(String workflowDesignUrl) {
        this.workflowDesignUrl = workflowDesignUrl;
    }

    public void setWorkflowUrl(String workflowUrl) {
        this.workflowUrl = workflowUrl;
    }

    /**
     * As with the other three base setters, an empty value re-enables the fallback in getUiasUrl
     * rather than leaving the address blank.
     */
    public void setUiasUrl(String uiasUrl) {
        this.uiasUrl = uiasUrl;
    }

    /**
     * An empty value makes getResourceUrl fall back to the uias-based default.
     */
    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * From here on, each setter only stores its argument. Null and "" are kept as given and
     * returned unchanged by the matching getter.
     */
    public void setSyncWorkflowItemsUrl(String syncWorkflowItemsUrl) {
        this.syncWorkflowItemsUrl = syncWorkflowItemsUrl;
    }

    public void setResourcePublishUrl(String resourcePublishUrl) {
        this.resourcePublishUrl = resourcePublishUrl;
    }

    /**
     * Has the same effect as assigning the public toFlowUrl field directly. Spring Boot binding
     * uses this setter.
     */
    public void setToFlowUrl(String toFlowUrl) {
        this.toFlowUrl = toFlowUrl;
    }

    public void setDoneUrl(String doneUrl) {
        this.doneUrl = doneUrl;
    }

    public void setTodoUrl(String todoUrl) {
        this.todoUrl = todoUrl;
    }

    public void setWriteOrReadCountUrl(String writeOrReadCountUrl) {
        this.writeOrReadCountUrl = writeOrReadCountUrl;
    }

    public void setWfleveConfigUrl(String wfleveConfigUrl) {
        this.wfleveConfigUrl = wfleveConfigUrl;
    }

    public void setCurStateUrl(String curStateUrl) {
        this.curStateUrl = curStateUrl;
    }

    public void setSuspendFlowUrl(String suspendFlowUrl) {
        this.suspendFlowUrl = suspendFlowUrl;
    }

    public void setResumeFlowUrl(String resumeFlowUrl) {
        this.resumeFlowUrl = resumeFlowUrl;
    }

    public void setGetWriteVoByIdUrl(String getWriteVoByIdUrl) {
        this.getWriteVoByIdUrl = getWriteVoByIdUrl;
    }

    public void setGetReadVoByIdUrl(String getReadVoByIdUrl) {
        this.getReadVoByIdUrl = getReadVoByIdUrl;
    }

    public void setFlowCourseUrl(String flowCourseUrl) {
        this.flowCourseUrl = flowCourseUrl;
    }

    public void setFlowStatusUrl(String flowStatusUrl) {
        this.flowStatusUrl = flowStatusUrl;
    }

    public void setCanCancelUrl(String canCancelUrl) {
        this.canCancelUrl = canCancelUrl;
    }

    public void setCancelFlowUrl(String cancelFlowUrl) {
        this.cancelFlowUrl = cancelFlowUrl;
    }

    public void setAppointToOtherUrl(String appointToOtherUrl) {
        this.appointToOtherUrl = appointToOtherUrl;
    }

    public void setCanJumpWfleveUrl(String canJumpWfleveUrl) {
        this.canJumpWfleveUrl = canJumpWfleveUrl;
    }

    public void setJumpWfleveUrl(String jumpWfleveUrl) {
        this.jumpWfleveUrl = jumpWfleveUrl;
    }

    public void setCleanUpUrl(String cleanUpUrl) {
        this.cleanUpUrl = cleanUpUrl;
    }

    public void setSetSignFlagUrl(String setSignFlagUrl) {
        this.setSignFlagUrl = setSignFlagUrl;
    }

    public void setGetDataBySqlUrl(String getDataBySqlUrl) {
        this.getDataBySqlUrl = getDataBySqlUrl;
    }

    public void setSaveNewWorkFlowUrl(String saveNewWorkFlowUrl) {
        this.saveNewWorkFlowUrl = saveNewWorkFlowUrl;
    }

    public void setSaveFlowUrl(String saveFlowUrl) {
        this.saveFlowUrl = saveFlowUrl;
    }

    public void setOrgTreeUrl(String orgTreeUrl) {
        this.orgTreeUrl = orgTreeUrl;
    }

    public void setGetFlowRolesById(String getFlowRolesById) {
        this.getFlowRolesById = getFlowRolesById;
    }

    public void setGetFlowRolesByUserIdAndDeptIdUrl(String getFlowRolesByUserIdAndDeptIdUrl) {
        this.getFlowRolesByUserIdAndDeptIdUrl = getFlowRolesByUserIdAndDeptIdUrl;
    }

    public void setAuthUserRoleUrl(String authUserRoleUrl) {
        this.authUserRoleUrl = authUserRoleUrl;
    }

    public void setUnAuthUserRoleUrl(String unAuthUserRoleUrl) {
        this.unAuthUserRoleUrl = unAuthUserRoleUrl;
    }

    public void setGetAllDeptByUserId(String getAllDeptByUserId) {
        this.getAllDeptByUserId = getAllDeptByUserId;
    }

    public void setGetAllSuperDeptById(String getAllSuperDeptById) {
        this.getAllSuperDeptById = getAllSuperDeptById;
    }

    public void setGetUserInfoByIdUrl(String getUserInfoByIdUrl) {
        this.getUserInfoByIdUrl = getUserInfoByIdUrl;
    }

    public void setGetDeptAndUserInfoUrl(String getDeptAndUserInfoUrl) {
        this.getDeptAndUserInfoUrl = getDeptAndUserInfoUrl;
    }

    public void setGetDeptLevelUrl(String getDeptLevelUrl) {
        this.getDeptLevelUrl = getDeptLevelUrl;
    }

    public void setGetSaveRoleUrl(String getSaveRoleUrl) {
        this.getSaveRoleUrl = getSaveRoleUrl;
    }

    public void setGetDeleteRoleUrl(String getDeleteRoleUrl) {
        this.getDeleteRoleUrl = getDeleteRoleUrl;
    }

    public void setGetSaveUserFroleList(String getSaveUserFroleList) {
        this.getSaveUserFroleList = getSaveUserFroleList;
    }

    public void setGetUserByRoleId(String getUserByRoleId) {
        this.getUserByRoleId = getUserByRoleId;
    }

    /**
     * Sets the sendResourceUrl field. The field named getSendResourceUrl is set by
     * setGetSendResourceUrl below.
     */
    public void setSendResourceUrl(String sendResourceUrl) {
        this.sendResourceUrl = sendResourceUrl;
    }

    /**
     * Binding calls this setter for url.get-send-resource-url. It writes the getSendResourceUrl
     * field only.
     */
    public void setGetSendResourceUrl(String getSendResourceUrl) {
        this.getSendResourceUrl = getSendResourceUrl;
    }

    public void setGetSaveResourceUrl(String getSaveResourceUrl) {
        this.getSaveResourceUrl = getSaveResourceUrl;
    }

    public void setSortResourceUrl(String sortResourceUrl) {
        this.sortResourceUrl = sortResourceUrl;
    }

    public void setUpdateResourceUrl(String updateResourceUrl) {
        this.updateResourceUrl = updateResourceUrl;
    }

    public void setGetAllReByIdUrl(String getAllReByIdUrl) {
        this.getAllReByIdUrl = getAllReByIdUrl;
    }

    public void setGetAllReByPidUrl(String getAllReByPidUrl) {
        this.getAllReByPidUrl = getAllReByPidUrl;
    }

    public void setGetDeptDataBySql(String getDeptDataBySql) {
        this.getDeptDataBySql = getDeptDataBySql;
    }

    public void setMoveResourceUrl(String moveResourceUrl) {
        this.moveResourceUrl = moveResourceUrl;
    }

    public void setSaveLogUrl(String saveLogUrl) {
        this.saveLogUrl = saveLogUrl;
    }

    public void setGetResourceId(String getResourceId) {
        this.getResourceId = getResourceId;
    }

    public void setGetAuthByUrl(String getAuthByUrl) {
        this.getAuthByUrl = getAuthByUrl;
    }

    /**
     * Binds url.audit-table-url. getAuditTableUrl returns it unchanged, with no default.
     */
    public void setAuditTableUrl(String auditTableUrl) {
        this.auditTableUrl = auditTableUrl;
    }

    /**
     * Lets a caller supply or replace the AppConfig when injection has not happened. Replacing it
     * changes every fallback URL and the results of equals and hashCode.
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public boolean equals(final Object o) {
        // A reference to the same object is equal at once, so no getters run. This also avoids the
        // fallback getters on that path.
        if (o == this) return true;
        // instanceof is false for null and for unrelated types, so equals(null) returns false
        // without a NullPointerException.
        if (!(o instanceof UrlConfiguration)) return false;
        final UrlConfiguration other = (UrlConfiguration) o;
        // Asks the other object whether it accepts this class. A subclass that overrides canEqual
        // can then refuse, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        // Calls the fallback getter on both sides. If this field is empty and appConfig is null on
        // either object, the call throws NullPointerException before any comparison is made.
        final Object this$workflowDesignUrl = this.getWorkflowDesignUrl();
        final Object other$workflowDesignUrl = other.getWorkflowDesignUrl();
        // This is the null-safe pattern used for every entry: two nulls count as a match, one null
        // against a value is a mismatch, and otherwise String.equals decides, which is
        // case-sensitive.
        if (this$workflowDesignUrl == null ? other$workflowDesignUrl != null : !this$workflowDesignUrl.equals(other$workflowDesignUrl))
            return false;
        final Object this$workflowUrl = this.getWorkflowUrl();
        final Object other$workflowUrl = other.getWorkflowUrl();
        if (this$workflowUrl == null ? other$workflowUrl != null : !this$workflowUrl.equals(other$workflowUrl))
            return false;
        final Object this$uiasUrl = this.getUiasUrl();
        final Object other$uiasUrl = other.getUiasUrl();
        if (this$uiasUrl == null ? other$uiasUrl != null : !this$uiasUrl.equals(other$uiasUrl)) return false;
        final Object this$resourceUrl = this.getResourceUrl();
        final Object other$resourceUrl = other.getResourceUrl();
        if (this$resourceUrl == null ? other$resourceUrl != null : !this$resourceUrl.equals(other$resourceUrl))
            return false;
        final Object this$syncWorkflowItemsUrl = this.getSyncWorkflowItemsUrl();
        final Object other$syncWorkflowItemsUrl = other.getSyncWorkflowItemsUrl();
        if (this$syncWorkflowItemsUrl == null ? other$syncWorkflowItemsUrl != null : !this$syncWorkflowItemsUrl.equals(other$syncWorkflowItemsUrl))
            return false;
        final Object this$resourcePublishUrl = this.getResourcePublishUrl();
        final Object other$resourcePublishUrl = other.getResourcePublishUrl();
        if (this$resourcePublishUrl == null ? other$resourcePublishUrl != null : !this$resourcePublishUrl.equals(other$resourcePublishUrl))
            return false;
        // The plain entries compare the stored strings as bound, so "" and null are different
        // here, unlike the four base addresses, where both become the same default.
        final Object this$toFlowUrl = this.getToFlowUrl();
        final Object other$toFlowUrl = other.getToFlowUrl();
        if (this$toFlowUrl == null ? other$toFlowUrl != null : !this$toFlowUrl.equals(other$toFlowUrl)) return false;
        final Object this$doneUrl = this.getDoneUrl();
        final Object other$doneUrl = other.getDoneUrl();
        if (this$doneUrl == null ? other$doneUrl != null : !this$doneUrl.equals(other$doneUrl)) return false;
        final Object this$todoUrl = this.getTodoUrl();
        final Object other$todoUrl = other.getTodoUrl();
        if (this$todoUrl == null ? other$todoUrl != null : !this$todoUrl.equals(other$todoUrl)) return false;
        final Object this$writeOrReadCountUrl = this.getWriteOrReadCountUrl();
        final Object other$writeOrReadCountUrl = other.getWriteOrReadCountUrl();
        if (this$writeOrReadCountUrl == null ? other$writeOrReadCountUrl != null : !this$writeOrReadCountUrl.equals(other$writeOrReadCountUrl))
            return false;
        final Object this$wfleveConfigUrl = this.getWfleveConfigUrl();
        final Object other$wfleveConfigUrl = other.getWfleveConfigUrl();
        if (this$wfleveConfigUrl == null ? other$wfleveConfigUrl != null : !this$wfleveConfigUrl.equals(other$wfleveConfigUrl))
            return false;
        final Object this$curStateUrl = this.getCurStateUrl();
        final Object other$curStateUrl = other.getCurStateUrl();
        if (this$curStateUrl == null ? other$curStateUrl != null : !this$curStateUrl.equals(other$curStateUrl))
            return false;
        final Object this$suspendFlowUrl = this.getSuspendFlowUrl();
        final Object other$suspendFlowUrl = other.getSuspendFlowUrl();
        if (this$suspendFlowUrl == null ? other$suspendFlowUrl != null : !this$suspendFlowUrl.equals(other$suspendFlowUrl))
            return false;
        final Object this$resumeFlowUrl = this.getResumeFlowUrl();
        final Object other$resumeFlowUrl = other.getResumeFlowUrl();
        if (this$resumeFlowUrl == null ? other$resumeFlowUrl != null : !this$resumeFlowUrl.equals(other$resumeFlowUrl))
            return false;
        final Object this$getWriteVoByIdUrl = this.getGetWriteVoByIdUrl();
        final Object other$getWriteVoByIdUrl = other.getGetWriteVoByIdUrl();
        if (this$getWriteVoByIdUrl == null ? other$getWriteVoByIdUrl != null : !this$getWriteVoByIdUrl.equals(other$getWriteVoByIdUrl))
            return false;
        final Object this$getReadVoByIdUrl = this.getGetReadVoByIdUrl();
        final Object other$getReadVoByIdUrl = other.getGetReadVoByIdUrl();
        if (this$getReadVoByIdUrl == null ? other$getReadVoByIdUrl != null : !this$getReadVoByIdUrl.equals(other$getReadVoByIdUrl))
            return false;
        final Object this$flowCourseUrl = this.getFlowCourseUrl();
        final Object other$flowCourseUrl = other.getFlowCourseUrl();
        if (this$flowCourseUrl == null ? other$flowCourseUrl != null : !this$flowCourseUrl.equals(other$flowCourseUrl))
            return false;
        final Object this$flowStatusUrl = this.getFlowStatusUrl();
        final Object other$flowStatusUrl = other.getFlowStatusUrl();
        if (this$flowStatusUrl == null ? other$flowStatusUrl != null : !this$flowStatusUrl.equals(other$flowStatusUrl))
            return false;
        final Object this$canCancelUrl = this.getCanCancelUrl();
        final Object other$canCancelUrl = other.getCanCancelUrl();
        if (this$canCancelUrl == null ? other$canCancelUrl != null : !this$canCancelUrl.equals(other$canCancelUrl))
            return false;
        final Object this$cancelFlowUrl = this.getCancelFlowUrl();
        final Object other$cancelFlowUrl = other.getCancelFlowUrl();
        if (this$cancelFlowUrl == null ? other$cancelFlowUrl != null : !this$cancelFlowUrl.equals(other$cancelFlowUrl))
            return false;
        final Object this$appointToOtherUrl = this.getAppointToOtherUrl();
        final Object other$appointToOtherUrl = other.getAppointToOtherUrl();
        if (this$appointToOtherUrl == null ? other$appointToOtherUrl != null : !this$appointToOtherUrl.equals(other$appointToOtherUrl))
            return false;
        final Object this$canJumpWfleveUrl = this.getCanJumpWfleveUrl();
        final Object other$canJumpWfleveUrl = other.getCanJumpWfleveUrl();
        if (this$canJumpWfleveUrl == null ? other$canJumpWfleveUrl != null : !this$canJumpWfleveUrl.equals(other$canJumpWfleveUrl))
            return false;
        final Object this$jumpWfleveUrl = this.getJumpWfleveUrl();
        final Object other$jumpWfleveUrl = other.getJumpWfleveUrl();
        if (this$jumpWfleveUrl == null ? other$jumpWfleveUrl != null : !this$jumpWfleveUrl.equals(other$jumpWfleveUrl))
            return false;
        final Object this$cleanUpUrl = this.getCleanUpUrl();
        final Object other$cleanUpUrl = other.getCleanUpUrl();
        if (this$cleanUpUrl == null ? other$cleanUpUrl != null : !this$cleanUpUrl.equals(other$cleanUpUrl))
            return false;
        final Object this$setSignFlagUrl = this.getSetSignFlagUrl();
        final Object other$setSignFlagUrl = other.getSetSignFlagUrl();
        if (this$setSignFlagUrl == null ? other$setSignFlagUrl != null : !this$setSignFlagUrl.equals(other$setSignFlagUrl))
            return false;
        final Object this$getDataBySqlUrl = this.getGetDataBySqlUrl();
        final Object other$getDataBySqlUrl = other.getGetDataBySqlUrl();
        if (this$getDataBySqlUrl == null ? other$getDataBySqlUrl != null : !this$getDataBySqlUrl.equals(other$getDataBySqlUrl))
            return false;
        final Object this$saveNewWorkFlowUrl = this.getSaveNewWorkFlowUrl();
        final Object other$saveNewWorkFlowUrl = other.getSaveNewWorkFlowUrl();
        if (this$saveNewWorkFlowUrl == null ? other$saveNewWorkFlowUrl != null : !this$saveNewWorkFlowUrl.equals(other$saveNewWorkFlowUrl))
            return false;
        final Object this$saveFlowUrl = this.getSaveFlowUrl();
        final Object other$saveFlowUrl = other.getSaveFlowUrl();
        if (this$saveFlowUrl == null ? other$saveFlowUrl != null : !this$saveFlowUrl.equals(other$saveFlowUrl))
            return false;
        final Object this$orgTreeUrl = this.getOrgTreeUrl();
        final Object other$orgTreeUrl = other.getOrgTreeUrl();
        if (this$orgTreeUrl == null ? other$orgTreeUrl != null : !this$orgTreeUrl.equals(other$orgTreeUrl))
            return false;
        final Object this$getFlowRolesById = this.getGetFlowRolesById();
        final Object other$getFlowRolesById = other.getGetFlowRolesById();
        if (this$getFlowRolesById == null ? other$getFlowRolesById != null : !this$getFlowRolesById.equals(other$getFlowRolesById))
            return false;
        final Object this$getFlowRolesByUserIdAndDeptIdUrl = this.getGetFlowRolesByUserIdAndDeptIdUrl();
        final Object other$getFlowRolesByUserIdAndDeptIdUrl = other.getGetFlowRolesByUserIdAndDeptIdUrl();
        if (this$getFlowRolesByUserIdAndDeptIdUrl == null ? other$getFlowRolesByUserIdAndDeptIdUrl != null : !this$getFlowRolesByUserIdAndDeptIdUrl.equals(other$getFlowRolesByUserIdAndDeptIdUrl))
            return false;
        final Object this$authUserRoleUrl = this.getAuthUserRoleUrl();
        final Object other$authUserRoleUrl = other.getAuthUserRoleUrl();
        if (this$authUserRoleUrl == null ? other$authUserRoleUrl != null : !this$authUserRoleUrl.equals(other$authUserRoleUrl))
            return false;
        final Object this$unAuthUserRoleUrl = this.getUnAuthUserRoleUrl();
        final Object other$unAuthUserRoleUrl = other.getUnAuthUserRoleUrl();
        if (this$unAuthUserRoleUrl == null ? other$unAuthUserRoleUrl != null : !this$unAuthUserRoleUrl.equals(other$unAuthUserRoleUrl))
            return false;
        final Object this$getAllDeptByUserId = this.getGetAllDeptByUserId();
        final Object other$getAllDeptByUserId = other.getGetAllDeptByUserId();
        if (this$getAllDeptByUserId == null ? other$getAllDeptByUserId != null : !this$getAllDeptByUserId.equals(other$getAllDeptByUserId))
            return false;
        final Object this$getAllSuperDeptById = this.getGetAllSuperDeptById();
        final Object other$getAllSuperDeptById = other.getGetAllSuperDeptById();
        if (this$getAllSuperDeptById == null ? other$getAllSuperDeptById != null : !this$getAllSuperDeptById.equals(other$getAllSuperDeptById))
            return false;
        final Object this$getUserInfoByIdUrl = this.getGetUserInfoByIdUrl();
        final Object other$getUserInfoByIdUrl = other.getGetUserInfoByIdUrl();
        if (this$getUserInfoByIdUrl == null ? other$getUserInfoByIdUrl != null : !this$getUserInfoByIdUrl.equals(other$getUserInfoByIdUrl))
            return false;
        final Object this$getDeptAndUserInfoUrl = this.getGetDeptAndUserInfoUrl();
        final Object other$getDeptAndUserInfoUrl = other.getGetDeptAndUserInfoUrl();
        if (this$getDeptAndUserInfoUrl == null ? other$getDeptAndUserInfoUrl != null : !this$getDeptAndUserInfoUrl.equals(other$getDeptAndUserInfoUrl))
            return false;
        final Object this$getDeptInfoByDeptId = this.getGetDeptInfoBydeptId();
        final Object other$getDeptInfoByDeptId = other.getGetDeptInfoBydeptId();
        if (this$getDeptInfoByDeptId == null ? other$getDeptInfoByDeptId != null : !this$getDeptInfoByDeptId.equals(other$getDeptInfoByDeptId))
            return false;
        final Object this$getDeptInfoBydeptId = this.getGetDeptInfoBydeptId();
        final Object other$getDeptInfoBydeptId = other.getGetDeptInfoBydeptId();
        if (this$getDeptInfoBydeptId == null ? other$getDeptInfoBydeptId != null : !this$getDeptInfoBydeptId.equals(other$getDeptInfoBydeptId))
            return false;
        final Object this$getDeptLevelUrl = this.getGetDeptLevelUrl();
        final Object other$getDeptLevelUrl = other.getGetDeptLevelUrl();
        if (this$getDeptLevelUrl == null ? other$getDeptLevelUrl != null : !this$getDeptLevelUrl.equals(other$getDeptLevelUrl))
            return false;
        final Object this$getSaveRoleUrl = this.getGetSaveRoleUrl();
        final Object other$getSaveRoleUrl = other.getGetSaveRoleUrl();
        if (this$getSaveRoleUrl == null ? other$getSaveRoleUrl != null : !this$getSaveRoleUrl.equals(other$getSaveRoleUrl))
            return false;
        final Object this$getDeleteRoleUrl = this.getGetDeleteRoleUrl();
        final Object other$getDeleteRoleUrl = other.getGetDeleteRoleUrl();
        if (this$getDeleteRoleUrl == null ? other$getDeleteRoleUrl != null : !this$getDeleteRoleUrl.equals(other$getDeleteRoleUrl))
            return false;
        final Object this$getSaveUserFroleList = this.getGetSaveUserFroleList();
        final Object other$getSaveUserFroleList = other.getGetSaveUserFroleList();
        if (this$getSaveUserFroleList == null ? other$getSaveUserFroleList != null : !this$getSaveUserFroleList.equals(other$getSaveUserFroleList))
            return false;
        final Object this$getUserByRoleId = this.getGetUserByRoleId();
        final Object other$getUserByRoleId = other.getGetUserByRoleId();
        if (this$getUserByRoleId == null ? other$getUserByRoleId != null : !this$getUserByRoleId.equals(other$getUserByRoleId))
            return false;
        // Compares sendResourceUrl. The field named getSendResourceUrl is compared separately just
        // below.
        final Object this$sendResourceUrl = this.getSendResourceUrl();
        final Object other$sendResourceUrl = other.getSendResourceUrl();
        if (this$sendResourceUrl == null ? other$sendResourceUrl != null : !this$sendResourceUrl.equals(other$sendResourceUrl))
            return false;
        final Object this$getSendResourceUrl = this.getGetSendResourceUrl();
        final Object other$getSendResourceUrl = other.getGetSendResourceUrl();
        if (this$getSendResourceUrl == null ? other$getSendResourceUrl != null : !this$getSendResourceUrl.equals(other$getSendResourceUrl))
            return false;
        final Object this$getSaveResourceUrl = this.getGetSaveResourceUrl();
        final Object other$getSaveResourceUrl = other.getGetSaveResourceUrl();
        if (this$getSaveResourceUrl == null ? other$getSaveResourceUrl != null : !this$getSaveResourceUrl.equals(other$getSaveResourceUrl))
            return false;
        final Object this$sortResourceUrl = this.getSortResourceUrl();
        final Object other$sortResourceUrl = other.getSortResourceUrl();
        if (this$sortResourceUrl == null ? other$sortResourceUrl != null : !this$sortResourceUrl.equals(other$sortResourceUrl))
            return false;
        final Object this$updateResourceUrl = this.getUpdateResourceUrl();
        final Object other$updateResourceUrl = other.getUpdateResourceUrl();
        if (this$updateResourceUrl == null ? other$updateResourceUrl != null : !this$updateResourceUrl.equals(other$updateResourceUrl))
            return false;
        final Object this$getAllReByIdUrl = this.getGetAllReByIdUrl();
        final Object other$getAllReByIdUrl = other.getGetAllReByIdUrl();
        if (this$getAllReByIdUrl == null ? other$getAllReByIdUrl != null : !this$getAllReByIdUrl.equals(other$getAllReByIdUrl))
            return false;
        final Object this$getAllReByPidUrl = this.getGetAllReByPidUrl();
        final Object other$getAllReByPidUrl = other.getGetAllReByPidUrl();
        if (this$getAllReByPidUrl == null ? other$getAllReByPidUrl != null : !this$getAllReByPidUrl.equals(other$getAllReByPidUrl))
            return false;
        final Object this$getDeptDataBySql = this.getGetDeptDataBySql();
        final Object other$getDeptDataBySql = other.getGetDeptDataBySql();
        if (this$getDeptDataBySql == null ? other$getDeptDataBySql != null : !this$getDeptDataBySql.equals(other$getDeptDataBySql))
            return false;
        final Object this$moveResourceUrl = this.getMoveResourceUrl();
        final Object other$moveResourceUrl = other.getMoveResourceUrl();
        if (this$moveResourceUrl == null ? other$moveResourceUrl != null : !this$moveResourceUrl.equals(other$moveResourceUrl))
            return false;
        final Object this$saveLogUrl = this.getSaveLogUrl();
        final Object other$saveLogUrl = other.getSaveLogUrl();
        if (this$saveLogUrl == null ? other$saveLogUrl != null : !this$saveLogUrl.equals(other$saveLogUrl))
            return false;
        final Object this$getResourceId = this.getGetResourceId();
        final Object other$getResourceId = other.getGetResourceId();
        if (this$getResourceId == null ? other$getResourceId != null : !this$getResourceId.equals(other$getResourceId))
            return false;
        final Object this$getAuthByUrl = this.getGetAuthByUrl();
        final Object other$getAuthByUrl = other.getGetAuthByUrl();
        if (this$getAuthByUrl == null ? other$getAuthByUrl != null : !this$getAuthByUrl.equals(other$getAuthByUrl))
            return false;
        final Object this$auditTableUrl = this.getAuditTableUrl();
        final Object other$auditTableUrl = other.getAuditTableUrl();
        if (this$auditTableUrl == null ? other$auditTableUrl != null : !this$auditTableUrl.equals(other$auditTableUrl))
            return false;
        // The injected AppConfig takes part in equality, using whatever equals AppConfig defines.
        // Two objects with identical URLs can therefore still differ through their AppConfig.
        final Object this$appConfig = this.getAppConfig();
        final Object other$appConfig = other.getAppConfig();
        if (this$appConfig == null ? other$appConfig != null : !this$appConfig.equals(other$appConfig)) return false;
        // This is reached only when every entry matched.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass that adds state can override it to
     * return false for plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof UrlConfiguration;
    }

    /**
     * Combines the same getter values that equals compares, so equal objects get equal hashes. The
     * fields are mutable, so the hash changes after any setter call or direct field write, and an
     * instance must not be changed while it is stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running total by 59 and adds the next entry's hash. int
        // overflow wraps silently, which is acceptable for a hash.
        final int PRIME = 59;
        // The total starts at 1, so for example a null first entry would give 1 * 59 + 43 = 102
        // after one step.
        int result = 1;
        // The four base getters never return null, because String.format always yields a string,
        // so the 43 branch does not apply to them. They still throw if the field is empty and
        // appConfig is null.
        final Object $workflowDesignUrl = this.getWorkflowDesignUrl();
        // A null entry adds the constant 43, so hashing never dereferences null. For example, a
        // null toFlowUrl adds 43 to the multiplied total.
        result = result * PRIME + ($workflowDesignUrl == null ? 43 : $workflowDesignUrl.hashCode());
        final Object $workflowUrl = this.getWorkflowUrl();
        result = result * PRIME + ($workflowUrl == null ? 43 : $workflowUrl.hashCode());
        final Object $uiasUrl = this.getUiasUrl();
        result = result * PRIME + ($uiasUrl == null ? 43 : $uiasUrl.hashCode());
        final Object $resourceUrl = this.getResourceUrl();
        result = result * PRIME + ($resourceUrl == null ? 43 : $resourceUrl.hashCode());
        final Object $syncWorkflowItemsUrl = this.getSyncWorkflowItemsUrl();
        result = result * PRIME + ($syncWorkflowItemsUrl == null ? 43 : $syncWorkflowItemsUrl.hashCode());
        final Object $resourcePublishUrl = this.getResourcePublishUrl();
        result = result * PRIME + ($resourcePublishUrl == null ? 43 : $resourcePublishUrl.hashCode());
        final Object $toFlowUrl = this.getToFlowUrl();
        result = result * PRIME + ($toFlowUrl == null ? 43 : $toFlowUrl.hashCode());
        final Object $doneUrl = this.getDoneUrl();
        result = result * PRIME + ($doneUrl == null ? 43 : $doneUrl.hashCode());
        final Object $todoUrl = this.getTodoUrl();
        result = result * PRIME + ($todoUrl == null ? 43 : $todoUrl.hashCode());
        final Object $writeOrReadCountUrl = this.getWriteOrReadCountUrl();
        result = result * PRIME + ($writeOrReadCountUrl == null ? 43 : $writeOrReadCountUrl.hashCode());
        final Object $wfleveConfigUrl = this.getWfleveConfigUrl();
        result = result * PRIME + ($wfleveConfigUrl == null ? 43 : $wfleveConfigUrl.hashCode());
        final Object $curStateUrl = this.getCurStateUrl();
        result = result * PRIME + ($curStateUrl == null ? 43 : $curStateUrl.hashCode());
        final Object $suspendFlowUrl = this.getSuspendFlowUrl();
        result = result * PRIME + ($suspendFlowUrl == null ? 43 : $suspendFlowUrl.hashCode());
        final Object $resumeFlowUrl = this.getResumeFlowUrl();
        result = result * PRIME + ($resumeFlowUrl == null ? 43 : $resumeFlowUrl.hashCode());
        final Object $getWriteVoByIdUrl = this.getGetWriteVoByIdUrl();
        result = result * PRIME + ($getWriteVoByIdUrl == null ? 43 : $getWriteVoByIdUrl.hashCode());
        final Object $getReadVoByIdUrl = this.getGetReadVoByIdUrl();
        result = result * PRIME + ($getReadVoByIdUrl == null ? 43 : $getReadVoByIdUrl.hashCode());
        final Object $flowCourseUrl = this.getFlowCourseUrl();
        result = result * PRIME + ($flowCourseUrl == null ? 43 : $flowCourseUrl.hashCode());
        final Object $flowStatusUrl = this.getFlowStatusUrl();
        result = result * PRIME + ($flowStatusUrl == null ? 43 : $flowStatusUrl.hashCode());
        final Object $canCancelUrl = this.getCanCancelUrl();
        result = result * PRIME + ($canCancelUrl == null ? 43 : $canCancelUrl.hashCode());
        final Object $cancelFlowUrl = this.getCancelFlowUrl();
        result = result * PRIME + ($cancelFlowUrl == null ? 43 : $cancelFlowUrl.hashCode());
        final Object $appointToOtherUrl = this.getAppointToOtherUrl();
        result = result * PRIME + ($appointToOtherUrl == null ? 43 : $appointToOtherUrl.hashCode());
        final Object $canJumpWfleveUrl = this.getCanJumpWfleveUrl();
        result = result * PRIME + ($canJumpWfleveUrl == null ? 43 : $canJumpWfleveUrl.hashCode());
        final Object $jumpWfleveUrl = this.getJumpWfleveUrl();
        result = result * PRIME + ($jumpWfleveUrl == null ? 43 : $jumpWfleveUrl.hashCode());
        final Object $cleanUpUrl = this.getCleanUpUrl();
        result = result * PRIME + ($cleanUpUrl == null ? 43 : $cleanUpUrl.hashCode());
        final Object $setSignFlagUrl = this.getSetSignFlagUrl();
        result = result * PRIME + ($setSignFlagUrl == null ? 43 : $setSignFlagUrl.hashCode());
        final Object $getDataBySqlUrl = this.getGetDataBySqlUrl();
        result = result * PRIME + ($getDataBySqlUrl == null ? 43 : $getDataBySqlUrl.hashCode());
        final Object $saveNewWorkFlowUrl = this.getSaveNewWorkFlowUrl();
        result = result * PRIME + ($saveNewWorkFlowUrl == null ? 43 : $saveNewWorkFlowUrl.hashCode());
        final Object $saveFlowUrl = this.getSaveFlowUrl();
        result = result * PRIME + ($saveFlowUrl == null ? 43 : $saveFlowUrl.hashCode());
        final Object $orgTreeUrl = this.getOrgTreeUrl();
        result = result * PRIME + ($orgTreeUrl == null ? 43 : $orgTreeUrl.hashCode());
        final Object $getFlowRolesById = this.getGetFlowRolesById();
        result = result * PRIME + ($getFlowRolesById == null ? 43 : $getFlowRolesById.hashCode());
        final Object $getFlowRolesByUserIdAndDeptIdUrl = this.getGetFlowRolesByUserIdAndDeptIdUrl();
        result = result * PRIME + ($getFlowRolesByUserIdAndDeptIdUrl == null ? 43 : $getFlowRolesByUserIdAndDeptIdUrl.hashCode());
        final Object $authUserRoleUrl = this.getAuthUserRoleUrl();
        result = result * PRIME + ($authUserRoleUrl == null ? 43 : $authUserRoleUrl.hashCode());
        final Object $unAuthUserRoleUrl = this.getUnAuthUserRoleUrl();
        result = result * PRIME + ($unAuthUserRoleUrl == null ? 43 : $unAuthUserRoleUrl.hashCode());
        final Object $getAllDeptByUserId = this.getGetAllDeptByUserId();
        result = result * PRIME + ($getAllDeptByUserId == null ? 43 : $getAllDeptByUserId.hashCode());
        final Object $getAllSuperDeptById = this.getGetAllSuperDeptById();
        result = result * PRIME + ($getAllSuperDeptById == null ? 43 : $getAllSuperDeptById.hashCode());
        final Object $getUserInfoByIdUrl = this.getGetUserInfoByIdUrl();
        result = result * PRIME + ($getUserInfoByIdUrl == null ? 43 : $getUserInfoByIdUrl.hashCode());
        final Object $getDeptAndUserInfoUrl = this.getGetDeptAndUserInfoUrl();
        result = result * PRIME + ($getDeptAndUserInfoUrl == null ? 43 : $getDeptAndUserInfoUrl.hashCode());
        final Object $getDeptInfoByDeptId = this.getGetDeptInfoBydeptId();
        result = result * PRIME + ($getDeptInfoByDeptId == null ? 43 : $getDeptInfoByDeptId.hashCode());
        final Object $getDeptInfoBydeptId = this.getGetDeptInfoBydeptId();
        result = result * PRIME + ($getDeptInfoBydeptId == null ? 43 : $getDeptInfoBydeptId.hashCode());
        final Object $getDeptLevelUrl = this.getGetDeptLevelUrl();
        result = result * PRIME + ($getDeptLevelUrl == null ? 43 : $getDeptLevelUrl.hashCode());
        final Object $getSaveRoleUrl = this.getGetSaveRoleUrl();
        result = result * PRIME + ($getSaveRoleUrl == null ? 43 : $getSaveRoleUrl.hashCode());
        final Object $getDeleteRoleUrl = this.getGetDeleteRoleUrl();
        result = result * PRIME + ($getDeleteRoleUrl == null ? 43 : $getDeleteRoleUrl.hashCode());
        final Object $getSaveUserFroleList = this.getGetSaveUserFroleList();
        result = result * PRIME + ($getSaveUserFroleList == null ? 43 : $getSaveUserFroleList.hashCode());
        final Object $getUserByRoleId = this.getGetUserByRoleId();
        result = result * PRIME + ($getUserByRoleId == null ? 43 : $getUserByRoleId.hashCode());
        final Object $sendResourceUrl = this.getSendResourceUrl();
        result = result * PRIME + ($sendResourceUrl == null ? 43 : $sendResourceUrl.hashCode());
        final Object $getSendResourceUrl = this.getGetSendResourceUrl();
        result = result * PRIME + ($getSendResourceUrl == null ? 43 : $getSendResourceUrl.hashCode());
        final Object $getSaveResourceUrl = this.getGetSaveResourceUrl();
        result = result * PRIME + ($getSaveResourceUrl == null ? 43 : $getSaveResourceUrl.hashCode());
        final Object $sortResourceUrl = this.getSortResourceUrl();
        result = result * PRIME + ($sortResourceUrl == null ? 43 : $sortResourceUrl.hashCode());
        final Object $updateResourceUrl = this.getUpdateResourceUrl();
        result = result * PRIME + ($updateResourceUrl == null ? 43 : $updateResourceUrl.hashCode());
        final Object $getAllReByIdUrl = this.getGetAllReByIdUrl();
        result = result * PRIME + ($getAllReByIdUrl == null ? 43 : $getAllReByIdUrl.hashCode());
        final Object $getAllReByPidUrl = this.getGetAllReByPidUrl();
        result = result * PRIME + ($getAllReByPidUrl == null ? 43 : $getAllReByPidUrl.hashCode());
        final Object $getDeptDataBySql = this.getGetDeptDataBySql();
        result = result * PRIME + ($getDeptDataBySql == null ? 43 : $getDeptDataBySql.hashCode());
        final Object $moveResourceUrl = this.getMoveResourceUrl();
        result = result * PRIME + ($moveResourceUrl == null ? 43 : $moveResourceUrl.hashCode());
        final Object $saveLogUrl = this.getSaveLogUrl();
        result = result * PRIME + ($saveLogUrl == null ? 43 : $saveLogUrl.hashCode());
        final Object $getResourceId = this.getGetResourceId();
        result = result * PRIME + ($getResourceId == null ? 43 : $getResourceId.hashCode());
        final Object $getAuthByUrl = this.getGetAuthByUrl();
        result = result * PRIME + ($getAuthByUrl == null ? 43 : $getAuthByUrl.hashCode());
        final Object $auditTableUrl = this.getAuditTableUrl();
        result = result * PRIME + ($auditTableUrl == null ? 43 : $auditTableUrl.hashCode());
        final Object $appConfig = this.getAppConfig();
        // The AppConfig's own hashCode is included, matching its role in equals.
        result = result * PRIME + ($appConfig == null ? 43 : $appConfig.hashCode());
        // The result depends on the order of the steps above. Reordering them changes every hash,
        // although equality is unaffected.
        return result;
    }

    /**
     * Lists every entry by name with its getter value. The four base addresses therefore show
     * their effective, possibly defaulted, form rather than the raw field.
     */
    @Override
    public String toString() {
        // String concatenation prints null entries as the text "null". AppConfig is rendered
        // through its own toString. With an empty base field and a null appConfig, this call
        // throws NullPointerException.
        return "UrlConfiguration(workflowDesignUrl=" + this.getWorkflowDesignUrl() + ", workflowUrl=" + this.getWorkflowUrl() + ", uiasUrl=" + this.getUiasUrl() + ", resourceUrl=" + this.getResourceUrl() + ", syncWorkflowItemsUrl=" + this.getSyncWorkflowItemsUrl() + ", resourcePublishUrl=" + this.getResourcePublishUrl() + ", toFlowUrl=" + this.getToFlowUrl() + ", doneUrl=" + this.getDoneUrl() + ", todoUrl=" + this.getTodoUrl() + ", writeOrReadCountUrl=" + this.getWriteOrReadCountUrl() + ", wfleveConfigUrl=" + this.getWfleveConfigUrl() + ", curStateUrl=" + this.getCurStateUrl() + ", suspendFlowUrl=" + this.getSuspendFlowUrl() + ", resumeFlowUrl=" + this.getResumeFlowUrl() + ", getWriteVoByIdUrl=" + this.getGetWriteVoByIdUrl() + ", getReadVoByIdUrl=" + this.getGetReadVoByIdUrl() + ", flowCourseUrl=" + this.getFlowCourseUrl() + ", flowStatusUrl=" + this.getFlowStatusUrl() + ", canCancelUrl=" + this.getCanCancelUrl() + ", cancelFlowUrl=" + this.getCancelFlowUrl() + ", appointToOtherUrl=" + this.getAppointToOtherUrl() + ", canJumpWfleveUrl=" + this.getCanJumpWfleveUrl() + ", jumpWfleveUrl=" + this.getJumpWfleveUrl() + ", cleanUpUrl=" + this.getCleanUpUrl() + ", setSignFlagUrl=" + this.getSetSignFlagUrl() + ", getDataBySqlUrl=" + this.getGetDataBySqlUrl() + ", saveNewWorkFlowUrl=" + this.getSaveNewWorkFlowUrl() + ", saveFlowUrl=" + this.getSaveFlowUrl() + ", orgTreeUrl=" + this.getOrgTreeUrl() + ", getFlowRolesById=" + this.getGetFlowRolesById() + ", getFlowRolesByUserIdAndDeptIdUrl=" + this.getGetFlowRolesByUserIdAndDeptIdUrl() + ", authUserRoleUrl=" + this.getAuthUserRoleUrl() + ", unAuthUserRoleUrl=" + this.getUnAuthUserRoleUrl() + ", getAllDeptByUserId=" + this.getGetAllDeptByUserId() + ", getAllSuperDeptById=" + this.getGetAllSuperDeptById() + ", getUserInfoByIdUrl=" + this.getGetUserInfoByIdUrl() + ", getDeptAndUserInfoUrl=" + this.getGetDeptAndUserInfoUrl() + ", getDeptInfoByDeptId=" + this.getGetDeptInfoBydeptId() + ", getDeptInfoBydeptId=" + this.getGetDeptInfoBydeptId() + ", getDeptLevelUrl=" + this.getGetDeptLevelUrl() + ", getSaveRoleUrl=" + this.getGetSaveRoleUrl() + ", getDeleteRoleUrl=" + this.getGetDeleteRoleUrl() + ", getSaveUserFroleList=" + this.getGetSaveUserFroleList() + ", getUserByRoleId=" + this.getGetUserByRoleId() + ", sendResourceUrl=" + this.getSendResourceUrl() + ", getSendResourceUrl=" + this.getGetSendResourceUrl() + ", getSaveResourceUrl=" + this.getGetSaveResourceUrl() + ", sortResourceUrl=" + this.getSortResourceUrl() + ", updateResourceUrl=" + this.getUpdateResourceUrl() + ", getAllReByIdUrl=" + this.getGetAllReByIdUrl() + ", getAllReByPidUrl=" + this.getGetAllReByPidUrl() + ", getDeptDataBySql=" + this.getGetDeptDataBySql() + ", moveResourceUrl=" + this.getMoveResourceUrl() + ", saveLogUrl=" + this.getSaveLogUrl() + ", getResourceId=" + this.getGetResourceId() + ", getAuthByUrl=" + this.getGetAuthByUrl() + ", auditTableUrl=" + this.getAuditTableUrl() + ", appConfig=" + this.getAppConfig() + ")";
    }
}
