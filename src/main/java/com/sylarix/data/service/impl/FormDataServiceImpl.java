/*
 * Builds the FormData that drives rendering of a form: a new form for a department, a workflow
 * work item that is pending or already handled, or a saved draft. Each path starts from the
 * FormDesign's current flow config and turns one flow node into field and button Permission
 * entries, which are stored on the FormData as a PermissionVO. Flow node lookup, the
 * current-writer list, cancel checks and raw SQL all go through WorkFlowManager. Paged listing and
 * draft listing build Mongo Criteria with QueryCriteriaBuilder and run them through FormValueDao.
 */
package com.sylarix.data.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.config.AppConfig;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.CurrentWriteInfo;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.dao.FormDataDao;
import com.sylarix.data.dao.FormValueDao;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.PermissionVO;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.data.service.FormDataService;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.resource.manager.ResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;

/**
 * @Description: 表单服务
 */
@Service
@ConfigurationProperties(prefix = "sinoep.intellienseform")
@Slf4j
public class FormDataServiceImpl extends BaseServiceImpl<FormDataDao, FormData> implements FormDataService {

    @Autowired
    private FormDesignDao formDesignDao;
    @Autowired
    private FormValueDao formValueDao;
    @Autowired
    private WorkFlowManager workFlowManager;
    @Autowired
    private FlowIdeaService flowIdeaService;
    @Autowired
    private ResourceManager resourceManager;
    @Autowired
    private AppConfig appConfig;

    @Autowired
    private LoginUserService loginUserService;

    /**
     * Role ids passed to the access criteria in query; the setter lets the
     * configuration-properties binding replace this list, and it stays empty when nothing is
     * bound.
     */
    private Collection<String> leaderRoles = new ArrayList<>();

    public void setLeaderRoles(Collection<String> leaderRoles) {
        this.leaderRoles = leaderRoles;
    }


    /**
     * Order matters: the flow config is selected from the department's ancestors before
     * initPermissions reads formDesign.getCurrentFlowConfig(), and the login dept id is set before
     * initPermissions reads it back.
     */
    @Override
    public FormData initFormData(String formDesignId, String userId, String deptId) {
        FormData formData = new FormData();
        // 填单
        Optional<FormDesign> formDesignOptional = formDesignDao.findById(formDesignId);
        // The design is attached before the orElseThrow below, so a missing id still throws a
        // RuntimeException naming the form id.
        formDesignOptional.ifPresent(formData::setFormDesign);
        // 处理兼容
        FormDesign formDesign = formDesignOptional.orElseThrow(() -> new RuntimeException(MessageFormat.format("表单{0}未找到", formDesignId)));
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);
        // 选择实际使用的流程
        List<String> ancestorDeptList = resourceManager.getAncestorDeptStr(deptId);
        FormDesignHelper.selectFlowConfig(formDesign, null, ancestorDeptList);
        formDesign.setLoginDeptId(deptId);
        List<Permission> permissions = initPermissions(formDesign);
        PermissionVO permissionVO = new PermissionVO();
        permissionVO.setItems(permissions);

        formData.setPermission(permissionVO);
        return formData;
    }

    /**
     * An empty "wfleveid" in wfleveConfig marks a work item that is already done, which is
     * rendered read-only with optional takeback. Any other value is the id of the pending node,
     * whose permissions and flow idea are applied. In both branches the current-writer info for
     * formValueId is set first.
     */
    @Override
    public FormData toflowFormData(FormData formData, FormDesign formDesign, String formValueId, String workItemId, JSONObject wfleveConfig, String userId) {
        boolean isDoneWorkItem = StrUtil.isEmpty(wfleveConfig.getString("wfleveid"));
        List<CurrentWriteInfo> currentWriteInfoList = workFlowManager.getCurrentFlowInfo(formValueId, formDesign.getCurrentFlowConfig().getId());
        formData.setCurrentWriteInfo(currentWriteInfoList);

        if (isDoneWorkItem) {
            // 已办流程渲染
            log.info("已办渲染。。。");
            Boolean canCancelResult = workFlowManager.canCancel(workItemId);
            // The node is looked up by SQL from the work item; if it yields null,
            // getDonePermissions finds no matching node and throws.
            String currNodeId= getCurrNode(workItemId);
            List<Permission> permissions = getDonePermissions(formDesign, currNodeId);
            // Takeback is offered only when the workflow reports the work item can still be
            // cancelled; print is appended in every done case.
            if (canCancelResult) {
                permissions.add(createButtonPermissions("takeback"));
            }
            permissions.add(new Permission("print", false, null));
            PermissionVO permissionVO = new PermissionVO();
            permissionVO.setItems(permissions);
            formData.setPermission(permissionVO);
            // Done items get a fresh FlowIdea fixed to "disabled", so any idea already on formData
            // is replaced.
            FlowIdea flowIdea = new FlowIdea();
            flowIdea.setIdea("disabled");
            formData.setFlowIdea(flowIdea);
            return formData;
        } else {
            // 待办渲染
            FlowConfig flowConfig = formDesign.getCurrentFlowConfig();
            log.info("待办渲染。。。");
            String wfleveid = wfleveConfig.getString("wfleveid");
            log.info("待办工作流的节点id：{}", wfleveid);
            workFlowManager.setSignFlag(workItemId);
            // 默认全都是可见不可编辑
            List<Permission> permissions = toDoPermissions(formDesign, flowConfig);
            List<FlowNode> flowNodes = flowConfig.getNodes();
            log.info("flowNodes:{}", JSON.toJSONString(flowNodes));
            if (CollUtil.isNotEmpty(flowNodes)) {
                // The first node whose id equals wfleveid is used; no match throws rather than
                // rendering with default permissions.
                Optional<FlowNode> flowNodeOptional = flowNodes.stream().filter(a -> a.getId().equals(wfleveid)).findFirst();
                if (!flowNodeOptional.isPresent()) {
                    throw new RuntimeException(MessageFormat.format("节点{0}未找到", wfleveid));
                }
                FlowNode currFlowNode = flowNodeOptional.get();
                log.info("当前节点的信息：{}", JSONObject.toJSONString(currFlowNode));
                formData.setFlowNode(FormDesignHelper.getFullFlowNode(formDesign, flowConfig.getId(), wfleveid));

                // The design's "items" entry is serialised to JSON and parsed back so the generic
                // config map becomes typed FormItem objects.
                List<FormItem> items = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class);
                // The node's own permissions replace the default read-only list entirely.
                permissions = currFlowNode.transPermissions(items);
                log.info("当前节点的权限信息：{}", JSONObject.toJSONString(permissions));
                // Only the start event also gets the start buttons (submit, save and the filtered
                // node buttons).
                if ("startevent".equals(currFlowNode.getType())) {
                    permissions.addAll(initButtonPermissions(formDesign));
                    log.info("判断得到节点的信息为开始节点权限为：{}", JSONObject.toJSONString(permissions));
                }
                // A node with no configured idea falls back to "disabled", which is used only if
                // no existing or temporary idea is found below.
                String currFlowNodeIdea = currFlowNode.getIdea();
                if (StrUtil.isEmpty(currFlowNodeIdea)) {
                    currFlowNodeIdea = "disabled";
                }
                /**
                 * 已有处理意见的情况下，优先使用，其次直接暂存的意见，再次使用流程配置的意见
                 */
                FlowIdea flowIdea = null;

                flowIdea = formData.getFlowIdea();
                // An idea already carried on formData is persisted before use, so rendering a
                // pending item also saves it.
                if (flowIdea != null) {
                    flowIdeaService.saveOrUpdate(flowIdea);
                }
                if (flowIdea == null) {
                    // A temporary idea is looked up by this work item and this user.
                    flowIdea = flowIdeaService.findTempIdeaByWorkItemId(workItemId, userId);
                }
                if (flowIdea == null) {
                    flowIdea = new FlowIdea();
                    flowIdea.setIdea(currFlowNodeIdea);
                }
                formData.setFlowIdea(flowIdea);
            }
            PermissionVO permissionVO = new PermissionVO();
            permissionVO.setItems(permissions);

            formData.setPermission(permissionVO);
            return formData;
        }
    }

    /**
     * Start-node field permissions of the given flow config, each forced to read-only.
     */
    private List<Permission> toDoPermissions(FormDesign formDesign, FlowConfig flowConfig) {
        List<Permission> permissions = new ArrayList<>();
        permissions.addAll(allFiledPermissionsByFlowConfig(formDesign, flowConfig));

        permissions.forEach(a -> a.setReadOnly(true));
        return permissions;
    }

    /**
     * Field permissions of the node whose id matches wfleveid in the current flow config, all
     * forced read-only; no match, including a null id, throws a RuntimeException naming the id.
     */
    private List<Permission> getDonePermissions(FormDesign formDesign, String wfleveid) {
        FlowConfig flowConfig = formDesign.getCurrentFlowConfig();
        List<Permission> permissions = new ArrayList<>();
        List<FlowNode> flowNodes = flowConfig.getNodes();
        Optional<FlowNode> flowNodeOptional = flowNodes.stream().filter(a -> a.getId().equals(wfleveid)).findFirst();
        if (!flowNodeOptional.isPresent()) {
            throw new RuntimeException(MessageFormat.format("节点{0}未找到", wfleveid));
        }
        FlowNode currFlowNode = flowNodeOptional.get();
        List<FormItem> items = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class);
        permissions = currFlowNode.transFiledPermissions(items);

        permissions.forEach(a -> a.setReadOnly(true));
        return permissions;
    }

    /**
     * Start-node field permissions of the current flow config with readOnly set on every entry.
     */
    @Override
    public List<Permission> allReadOnlyPermissions(FormDesign formDesign, String workflowId) {
        List<Permission> permissions = new ArrayList<>();
        permissions.addAll(allFiledPermissionsByWorkflowId(formDesign, workflowId));

        permissions.forEach(a -> a.setReadOnly(true));
        return permissions;
    }

    /**
     * @Description: 字段权限, 取当前流程开始节点的字段权限
     */
    private List<Permission> allFiledPermissions(FormDesign formDesign, String deptId, String workflowId) {
        // The result comes from getPermissions on the design's current flow config.
        return getPermissions(formDesign, formDesign.getCurrentFlowConfig());
    }

    /**
     * Field permissions of the first "startevent" node in flowConfig, mapped over the design's
     * form items. A config with no start event throws "节点未找到". The returned list is a new
     * ArrayList, so callers can add to it.
     */
    @Override
    public List<Permission> getPermissions(FormDesign formDesign, FlowConfig flowConfig) {
        List<Permission> permissions = new ArrayList<>();
        List<FlowNode> flowNodes = flowConfig.getNodes();
        List<FormItem> items = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class);
        Optional<FlowNode> flowNodeOptional = flowNodes.stream().filter(a -> a.getType().equals("startevent")).findFirst();
        if (!flowNodeOptional.isPresent()) {
            throw new RuntimeException("节点未找到");
        }
        FlowNode currFlowNode = flowNodeOptional.get();
        List<Permission> filedPermisssions = currFlowNode.transFiledPermissions(items);
        permissions.addAll(filedPermisssions);

        return permissions;
    }

    /**
     * These three wrappers all end in getPermissions; the first two pass through
     * allFiledPermissions and so use the current flow config.
     */
    private List<Permission> allFiledPermissionsByDeptId(FormDesign formDesign, String deptId) {
        return allFiledPermissions(formDesign, deptId, null);
    }

    private List<Permission> allFiledPermissionsByWorkflowId(FormDesign formDesign, String workflowId) {
        return allFiledPermissions(formDesign, null, workflowId);
    }

    private List<Permission> allFiledPermissionsByFlowConfig(FormDesign formDesign, FlowConfig flowConfig) {
        return getPermissions(formDesign, flowConfig);
    }

    /**
     * @Description: 开始节点的按钮权限与字段权限
     */
    private List<Permission> initPermissions(FormDesign formDesign) {
        // Buttons come first, then start-node field permissions, so both sit in one list on the
        // PermissionVO.
        List<Permission> permissions = new ArrayList<>();
        permissions.addAll(initButtonPermissions(formDesign));
        permissions.addAll(allFiledPermissionsByDeptId(formDesign, formDesign.getLoginDeptId()));
        return permissions;
    }

    /**
     * Start-node buttons from the current flow config, with "end" always dropped and "print"
     * dropped unless draft printing is enabled, then "submit" and "save" appended. Example: node
     * buttons [end, print, reject] with draft print off give [reject, submit, save]. Two start
     * events would contribute both sets.
     */
    public List<Permission> initButtonPermissions(FormDesign formDesign) {
        List<Permission> starteventButton = formDesign.getCurrentFlowConfig().getNodes().stream()
                .filter(a -> a.getType().equals("startevent"))
                .flatMap(flowNode -> flowNode.transButtonPermissions().stream())
                .filter(permission -> !"end".equals(permission.getName())) // 流程发起节点默认不显示流程结束按钮
                .filter(permission -> appConfig.isDraftPrintButton() ? true : !"print".equals(permission.getName())) // 未开启草稿打印时不显示打印按钮
                .collect(Collectors.toList());

        starteventButton.add(createButtonPermissions("submit"));
        starteventButton.add(createButtonPermissions("save"));
        return starteventButton;
    }

    /**
     * Only name and hidden=false are set; other fields keep the Permission defaults.
     */
    public Permission createButtonPermissions(String buttonName) {
        Permission permission = new Permission();
        permission.setName(buttonName);
        permission.setHidden(false);
        return permission;
    }

    /**
     * Pages form values of one design, filtered by the criteria string parsed against the design's
     * form items. When userId is non-empty, the filter is joined with an access criterion built
     * from the user's departments, roles, the configured leader roles and the design's viewer ids.
     */
    @Override
    public Page query(Pageable pageable, String formDesignId, String userId, String criteriaItems) {
        Optional<FormDesign> formDesignOptional = formDesignDao.findById(formDesignId);
        // An unknown design id leaves formItems and viewer ids null rather than throwing.
        List<FormItem> formItems = formDesignOptional.map(FormDesign::getFormItems).orElse(null);
        Optional<Criteria> criteria = QueryCriteriaBuilder.build(criteriaItems, formItems);
        Optional<Criteria> authCriteria = Optional.empty();
        // An empty userId skips the access criterion entirely, so only the parsed criteria apply.
        if (StrUtil.isNotEmpty(userId)) {
            LoginUserVO user = loginUserService.getLoginUser(userId);
            authCriteria = QueryCriteriaBuilder.buildAuthCriteria(
                    userId,
                    user.getAllDeptIds(),
                    leaderRoles,
                    user.getRoleIds(),
                    formDesignOptional.map(FormDesign::getViewerIds).orElse(null));
        }
        return formValueDao.findByCriteria(pageable, formDesignId, QueryCriteriaBuilder.join(authCriteria.orElse(null), criteria.orElse(null)));
    }

    /**
     * Same paging as query, but the access filter is replaced by ownership: searchValues.userId
     * must equal userId and searchValues.status must be "草稿" (draft).
     */
    @Override
    public Page queryDraftList(Pageable pageable, String formDesignId, String userId, String criteriaItems) {
        // 查询当前用户的草稿
        Optional<Criteria> criteria = QueryCriteriaBuilder.build(criteriaItems, formDesignDao.findById(formDesignId).map(FormDesign::getFormItems).orElse(null));
        return formValueDao.findByCriteria(pageable, formDesignId, QueryCriteriaBuilder.join(
                Criteria.where("searchValues.userId").is(userId).and("searchValues.status").is("草稿"), criteria.orElse(null)));
    }

    @Override
    public FormValue findById(String formDataId) {
        return formValueDao.find(formDataId);
    }

    /**
     * Sets permissions on formData for reopening a draft. A draft whose form values carry a
     * "workflowid" gets start buttons plus start-node fields. The flow config document with the
     * current config's id is also copied into the design's flowConfig. Without a workflowid, the
     * same permissions as a new form are used.
     */
    @Override
    public void draftFormData(FormData formData, FormDesign formDesign) {
        List<Permission> permissions = new ArrayList<>();
        String workflowid = formData.getFormValues().getString("workflowid");

        if (StrUtil.isNotEmpty(workflowid)) {
            permissions.addAll(initButtonPermissions(formDesign));
            permissions.addAll(allFiledPermissionsByWorkflowId(formDesign, workflowid));

            FlowConfig flowConfig = formDesign.getCurrentFlowConfig();
            // Matches the raw flowConfigs documents on their "id" string; the get() below throws
            // NoSuchElementException when none matches.
            Optional<Document> flowConfigObject = formDesign.getFlowConfigs().stream().filter(a -> flowConfig.getId().equals(a.getString("id"))).findFirst();
            formDesign.setFlowConfig(BasicDBObject.parse(flowConfigObject.get().toJson()));
        } else {
            permissions = initPermissions(formDesign);
        }
        PermissionVO permissionVO = new PermissionVO();
        permissionVO.setItems(permissions);

        formData.setPermission(permissionVO);
    }

    /**
     * Returns the "wflevelid" from the first row that joins flow_read to flow_wflog for this work
     * item id, or null when there are no rows. An id containing a backslash returns null without
     * querying.
     */
    public String getCurrNode(String workItemId) {
        String nodeId = null;
        if (StrUtil.contains(workItemId, '\\')) {
            return nodeId;
        }
        // 单引号转义, 避免拼接 SQL 被注入
        String getFlowNodeSql = "select wl.wflevelid  from flow_read r  join flow_wflog wl on r.logid = wl.logid where r.id =  '" + StrUtil.replace(workItemId, "'", "''") + "'";
        List<Map<String, String>> list = workFlowManager.getDataBySql(getFlowNodeSql);
        if (CollUtil.isNotEmpty(list)) {
            nodeId = list.get(0).get("wflevelid");
        }

        return nodeId;

    }


}
