/*
 * Serves the form-data endpoints: it loads a form design, resolves the flow configuration for a
 * record, reads or writes the record through the data-process and form-value services, and returns
 * a FormData that bundles the design, the values, the flow state and the permissions. Reads branch
 * by render mode (initial, draft, done, waiting or query), and each mode has its own builder
 * method that ends by attaching a PermissionVO from Permissions. The draft, done, waiting and
 * query builders start from buildFormData. Handlers also stream generated Word, Excel and SQL
 * files back as byte arrays with attachment headers.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.annotation.LogAnnotation;
import com.sylarix.annotation.OpType;
import com.sylarix.bff.DocxParamAO;
import com.sylarix.bff.DocxTemplateAO;
import com.sylarix.bff.ExcelParamAO;
import com.sylarix.bff.apis.FormDataApis;
import com.sylarix.bff.util.LogSqlTool;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.helpers.FormValueHelper;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.OperationUser;
import com.sylarix.core.model.User;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.PermissionVO;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.data.service.FormValueService;
import com.sylarix.form.flow.sendback.model.SendBackRecord;
import com.sylarix.form.flow.sendback.service.SendBackService;
import com.sylarix.form.permissions.core.Permissions;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.intellisenseform.utils.sql.TableColumnNameFormatter;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableChange;
import com.sylarix.interfaces.TableProcessInterface;
import com.sylarix.resource.manager.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FormDataController implements FormDataApis {

    private static final Logger log = LoggerFactory.getLogger(FormDataController.class);

    @Autowired
    private FormValueService formValueService;

    @Autowired
    private WorkFlowManager workFlowManager;

    @Autowired
    private ResourceManager resourceManager;

    @Autowired
    private FlowIdeaService flowIdeaService;

    @Autowired
    private FormDesignService formDesignService;

    @Autowired
    private DataProcessInterface dataProcessInterface;

    @Autowired
    private TableProcessInterface tableProcessInterface;

    @Autowired
    private FormDesignDao formDesignDao;

    @Autowired
    private Permissions permissions;

    @Autowired
    private SendBackService sendBackService;

    /**
     * Used only by exportCreateTableSql, to reuse its productColumns logic for turning form items
     * into table changes.
     */
    @Autowired
    private FormDesignController formDesignController;

    @Override
    @LogAnnotation(opName = "业务数据单条查询", opType = OpType.QUERY)
    public ResponseEntity<FormData> getData(String formDesignId, String formDataId,
                                            String workItemId, String userId, String deptId) {
        // The design is resolved first, because its table name and flow configs are needed both to
        // find the record and to render it.
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new RuntimeException("表单设计不存在");
        }

        FormDesign formDesign = formDesignOptional.get();
        // The design's resource id goes to LogSqlTool before any data access, so that the calls
        // that follow run with it already set.
        LogSqlTool.setResourceId(formDesign.getNavigationPosition().getResourceId());
        // This runs before the flow node lookup, so that getCurrentFlowNode and the permission
        // builders see the flow design configs in their adjusted form.
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);

        //根据当前id查询数据
        FormValue formValue = dataProcessInterface.findById(formDataId, formDesign.getTableName());
        if (formValue == null) {
            throw new RuntimeException("找不到业务数据");
        }
        //组装当前流程配置
        formDesign.setFlowConfig(FormDesignHelper.getCurrFlowConfig(formDesign.getFlowConfigs(), formValue.getData().getString("workflowid")));

        // 草稿渲染
        if (StrUtil.isEmpty(workItemId)) {
            // With no work item, the record is treated as a draft: there is no flow node, idea or
            // path, only the draft permissions.
            return ResponseEntity.ok(getDraftFormData(formDesign, formValue.getData(), userId));
        }

        // The work item's level config decides between done and waiting; an empty wfleveid means
        // the item is no longer pending at any node.
        String wfleveid = workFlowManager.getWfleveConfig(workItemId).getString("wfleveid");

        if (StrUtil.isEmpty(wfleveid)) {
            // 如果没查出来wfleveid，说明是已办
            return ResponseEntity.ok(getDoneWorkFormData(formDesign, formValue.getData(), workItemId, userId));
        }

        // 待办渲染，先设置读取标记
        workFlowManager.setSignFlag(workItemId);

        // 获取当前待办节点配置
        FlowNode currentFlowNode = FormDesignHelper.getCurrentFlowNode(formDesign, formValue.getData().getString("workflowid"), wfleveid);

        return ResponseEntity.ok(getWaitDoFormData(formDesign, formValue.getData(), currentFlowNode, wfleveid, workItemId, userId));
    }

    //组装返回对象
    public FormData buildFormData(FormDesign formDesign, BasicDBObject data, String formDataId) {
        FormData formData = new FormData();
        formData.setFormDesign(formDesign);
        formData.setId(formDataId);
        formData.setFormValues(data);
        return formData;
    }

    //初始化
    public FormData getInitFormData(FormDesign formDesign, String userId, String deptId) {
        log.info("初始化渲染");
        //根据部门和表单获取到流程配置
        formDesign.setFlowConfig(getInitFlowConfig(formDesign, deptId));

        FormData formData = new FormData();
        formData.setFormDesign(formDesign);
        // Only the design and the permissions are filled in; formValues and id stay unset because
        // no record exists yet.
        formData.setPermission(new PermissionVO(permissions.getInitPermissions(formDesign, userId)));
        return formData;
    }

    //根据部门和表单获取到流程配置
    public BasicDBObject getInitFlowConfig(FormDesign formDesign, String deptId) {
        //获取部门上级路径
        List<String> ancestorDeptList = resourceManager.getAncestorDeptStr(deptId);
        //根据部门上级路径获取当前流程配置
        FlowConfig currFlowConfig = FormDesignHelper.getCurrFlowConfig(formDesign, ancestorDeptList);
        //拿到流程配置
        Optional<Document> flowConfigObject = formDesign.getFlowConfigs().stream().filter(a -> currFlowConfig.getId().equals(a.getString("id"))).findFirst();
        // The matched Document is converted to BasicDBObject by a JSON round trip, because
        // setFlowConfig takes the BasicDBObject form.
        return BasicDBObject.parse(flowConfigObject.get().toJson());
    }


    //起草
    public FormData getDraftFormData(FormDesign formDesign, BasicDBObject data, String userId) {
        log.info("起草渲染");
        FormData formData = buildFormData(formDesign, data, data.getString("id"));
        formData.setPermission(new PermissionVO(permissions.getDraftPermissions(formDesign, data, userId)));
        return formData;
    }


    //已办
    public FormData getDoneWorkFormData(FormDesign formDesign, BasicDBObject data, String workItemId, String userId) {
        log.info("已办渲染");
        FormData formData = buildFormData(formDesign, data, data.getString("id"));
        // The idea is set to "disabled" because a completed item takes no new opinion input.
        formData.setFlowIdea(new FlowIdea("disabled"));
        // The current flow info and the passed nodes are still loaded, so a done item shows where
        // the flow now stands.
        formData.setCurrentWriteInfo(workFlowManager.getCurrentFlowInfo(data.getString("id"), data.getString("workflowid")));
        formData.setPassNodes(getFlowNodePath(data.getString("workflowid"), data.getString("id")));
        formData.setPermission(new PermissionVO(permissions.getDoneWorkPermissions(formDesign, data, workItemId, userId)));
        return formData;
    }

    //查询
    public FormData getQueryFormData(FormDesign formDesign, BasicDBObject data, String userId) {
        log.info("查询渲染");
        FormData formData = buildFormData(formDesign, data, data.getString("id"));
        // Current flow info is fetched only while the record is in circulation (status 流转中);
        // drafts and finished records skip that call.
        if ("流转中".equals(data.getString("status"))) {
            formData.setCurrentWriteInfo(workFlowManager.getCurrentFlowInfo(data.getString("id"), data.getString("workflowid")));
        }
        formData.setPermission(new PermissionVO(permissions.getQueryPermissions(formDesign, data, userId)));
        return formData;
    }

    //待办
    public FormData getWaitDoFormData(FormDesign formDesign, BasicDBObject data, FlowNode currentFlowNode, String wfleveid, String workItemId, String userId) {
        // Passing null makes the full overload look up the temporary idea or build the node
        // default through getFlowIdea.
        return getWaitDoFormData(formDesign, data, currentFlowNode, wfleveid, workItemId, userId, null);
    }

    /**
     * Builds the waiting-item view: flow info, the idea, an unread send-back record, the full node
     * config, the passed path and the waiting permissions.
     */
    public FormData getWaitDoFormData(FormDesign formDesign, BasicDBObject data, FlowNode currentFlowNode, String wfleveid, String workItemId, String userId, FlowIdea flowIdea) {
        log.info("待办渲染 - 临时意见、退回记录 + 按钮和表单项权限");
        FormData formData = buildFormData(formDesign, data, data.getString("id"));
        formData.setCurrentWriteInfo(workFlowManager.getCurrentFlowInfo(data.getString("id"), data.getString("workflowid")));

        // update passes in the idea it has just built from the request, so it is not read back
        // from the temporary store here.
        if (flowIdea == null) {
            // 查询待办 - 意见数据
            flowIdea = getFlowIdea(currentFlowNode, workItemId, userId);
        }

        // 查询待办 - 退回记录数据
        JSONObject waitDoData = workFlowManager.getWriteVoById(workItemId);
        SendBackRecord sendBackRecord = sendBackService.findUnreaded(waitDoData.getString("workflowinfoid"), currentFlowNode.getId(), userId);

        // 填充待办 - 流程设计配置数据
        // 完整的流程节点配置，包含各个流程节点设置
        formData.setFlowNode(FormDesignHelper.getFullFlowNode(formDesign, data.getString("workflowid"), wfleveid));
        // 自定义退回配置
        formData.setSendBackRecord(sendBackRecord);
        // 意见配置
        formData.setFlowIdea(flowIdea);

        // 填充待办 - 节点路径和权限
        formData.setPassNodes(getFlowNodePath(data.getString("workflowid"), data.getString("id")));
        formData.setPermission(new PermissionVO(permissions.getWaitDoPermissions(formDesign, data, currentFlowNode, workItemId, userId)));
        return formData;
    }

    //待办意见配置
    public FlowIdea getFlowIdea(FlowNode currentFlowNode, String workItemId, String userId) {
        FlowIdea flowIdea = flowIdeaService.findTempIdeaByWorkItemId(workItemId, userId);
        if (flowIdea != null) {
            return flowIdea;
        }

        flowIdea = new FlowIdea();
        // An empty node ideaType defaults to "textIdea", so the client always receives a type.
        if (StrUtil.isEmpty(currentFlowNode.getIdeaType())) {
            flowIdea.setIdeaType("textIdea");
        } else {
            flowIdea.setIdeaType(currentFlowNode.getIdeaType());
        }
        // ideaField is copied only for "formIdea", the type where the opinion is stored in a form
        // field.
        if ("formIdea".equals(currentFlowNode.getIdeaType())) {
            flowIdea.setIdeaField(currentFlowNode.getIdeaField());
        }

        // An empty node idea means opinions are turned off, shown by the value "disabled".
        if (StrUtil.isEmpty(currentFlowNode.getIdea())) {
            flowIdea.setIdea("disabled");
        } else {
            flowIdea.setIdea(currentFlowNode.getIdea());
        }

        return flowIdea;
    }

    // 获取流程已经流转过的路径
    public List<FlowNode> getFlowNodePath(String workFlowId, String formDataId) {
        JSONArray jsonArray = workFlowManager.getFlowCourse(workFlowId, formDataId);

        // An entry is kept only if it has both the wflevelid and the wflevename key and a
        // non-empty staytime. For example, an entry with staytime "" is dropped, and so is one
        // without wflevename.
        return jsonArray.stream().map(o -> (JSONObject) o)
            .filter(jsonObj -> jsonObj.containsKey("wflevelid"))
            .filter(jsonObj -> jsonObj.containsKey("wflevename"))
            .filter(jsonObj -> StrUtil.isNotEmpty(jsonObj.getString("staytime")))
            .map(jsonObj -> new FlowNode(jsonObj.getString("wflevelid"), jsonObj.getString("wflevename")))
            .collect(Collectors.toList());
    }

    @Override
    @LogAnnotation(opName = "业务数据初始化信息查询", opType = OpType.QUERY)
    public ResponseEntity<FormData> initData(String formDesignId, String userId, String deptId) {
        // The design is read straight from the DAO here, not through formDesignService.find as the
        // other handlers do.
        FormDesign formDesign = formDesignDao.findById(formDesignId).get();
        String resourceId = formDesign.getNavigationPosition().getResourceId();
        // When the navigation position has no resource id, formDesignService derives one, so
        // LogSqlTool always gets a value here.
        if (StrUtil.isEmpty(resourceId)) {
            resourceId = formDesignService.getResourceId(formDesign);
        }
        LogSqlTool.setResourceId(resourceId);
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);
        FormData formData = getInitFormData(formDesign, userId, deptId);
        return ResponseEntity.ok(formData);
    }

    @Override
    @LogAnnotation(opName = "业务数据列表", opType = OpType.QUERY)
    public ResponseEntity<Page> list(Pageable pageable, String formDesignId, String userId, String deptId, String queryCriteriaItems) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            // An unknown design gives an empty page with a total of 0, not an error, so list views
            // render as empty.
            return ResponseEntity.ok(new PageImpl<>(new ArrayList<>(), pageable, 0));
        }
        FormDesign formDesign = formDesignOptional.get();
        LogSqlTool.setResourceId(formDesign.getNavigationPosition().getResourceId());
        Page page = dataProcessInterface.query(pageable, formDesign, userId, deptId, queryCriteriaItems);
        return ResponseEntity.ok(page);
    }

    @Override
    @LogAnnotation(opName = "业务数据草稿", opType = OpType.QUERY)
    public ResponseEntity<Page> draftList(Pageable pageable, String formDesignId, String userId) {
        // Same as draftListByCondition with no query criteria (null).
        return draftListByCondition(pageable, formDesignId, userId, null);
    }

    @Override
    @LogAnnotation(opName = "业务数据草稿", opType = OpType.QUERY)
    public ResponseEntity<Page> draftListByCondition(Pageable pageable, String formDesignId, String userId, String queryCriteriaItems) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            // Unlike list, a missing design here answers 400 with an empty body.
            return ResponseEntity.badRequest().body(null);
        }
        LogSqlTool.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());

        // The whole Optional is passed on; it is known to be present at this point.
        return ResponseEntity.ok(dataProcessInterface.queryDraftList(pageable, formDesignOptional, userId, queryCriteriaItems));
    }

    @Override
    @LogAnnotation(opName = "业务数据新增", opType = OpType.SAVE)
    public ResponseEntity<FormData> save(SaveFormDataAO saveFormDataAO) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单设计不存在");
        }
        FormDesign formDesign = formDesignOptional.get();
        // data and searchValues are the request's own objects; buildFormValue writes into them, so
        // later reads of data also see those writes.
        BasicDBObject data = saveFormDataAO.getFormValues();
        BasicDBObject searchValues = saveFormDataAO.getSearchValues();
        OperationUser operationUser = saveFormDataAO.getOperationUser();
        //组装当前流程配置
        formDesign.setFlowConfig(FormDesignHelper.getCurrFlowConfig(formDesign.getFlowConfigs(), data.getString("workflowid")));

        //兼容流程设计配置
        LogSqlTool.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);

        //组装返回来的FormValue对象
        FormValue formValue = buildFormValue(data, searchValues, saveFormDataAO.getFormDesignId(), operationUser.getDeptNameAll(), saveFormDataAO.getId());

        //保存
        formValueService.saveOrUpdateFormData(formValue, formDesign);

        //当前登录用户赋予查看权限
        formDesignService.saveCurrentUserSinoformDataPerm(formDesign.getId(), formValue.getId(),
            operationUser.getUserId(), operationUser.getDeptId(), false);

        // The response is always rendered as a draft, whatever the record's state.
        return ResponseEntity.ok(getDraftFormData(formDesign, data, operationUser.getUserId()));
    }

    /**
     * Prepares a FormValue for saving and writes the same derived fields into both data and
     * searchValues, so stored values and search values stay in step.
     */
    public FormValue buildFormValue(BasicDBObject data, BasicDBObject searchValues, String formDesignId, String deptNameAll, String formDataId) {
        FormValue formValue = new FormValue();
        // A null id marks a new record: createTime (formatted by DateUtil.formatDateTime) and
        // deptNameAll are set once, at creation only.
        if (formDataId == null) {
            // 初始状态
            String createTime = DateUtil.formatDateTime(new Date());
            data.put("createTime", createTime);
            searchValues.put("createTime", createTime);
            data.put("deptNameAll", deptNameAll);
            searchValues.put("deptNameAll", deptNameAll);
        } else {
            // For an existing record only the id is written, so createTime and deptNameAll are not
            // overwritten on update.
            data.put("id", formDataId);
            searchValues.put("id", formDataId);
        }
        // The id may be null here; the FormValue keeps it unchanged.
        formValue.setId(formDataId);
        formValue.setFormDesignId(formDesignId);
        formValue.setData(data);
        formValue.setSearchValues(searchValues);

        return formValue;
    }

    @Override
    @LogAnnotation(opName = "业务数据修改", opType = OpType.UPDATE)
    public ResponseEntity<FormData> update(SaveFormDataAO saveFormDataAO) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new RuntimeException("表单设计不存在");
        }

        FormDesign formDesign = formDesignOptional.get();
        BasicDBObject data = saveFormDataAO.getFormValues();
        BasicDBObject searchValues = saveFormDataAO.getSearchValues();
        OperationUser operationUser = saveFormDataAO.getOperationUser();
        String formDataId = saveFormDataAO.getId();

        //组装当前流程配置
        formDesign.setFlowConfig(FormDesignHelper.getCurrFlowConfig(formDesign.getFlowConfigs(), data.getString("workflowid")));

        LogSqlTool.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
        // 兼容流程设计配置
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);
        // 校验流程状态
        FormValue dbFormValue = dataProcessInterface.findById(formDataId, formDesign.getTableName());
        boolean verifyStatusBoolean = FormValueHelper.verifyStatus(dbFormValue, data.getString("status"));

        // When verifyStatus fails, nothing is saved and the client gets 400 with a message asking
        // it to refresh the draft list.
        if (!verifyStatusBoolean) {
            return ResponseEntity.badRequest().body(new FormData("流程已提交，请刷新草稿列表，重新尝试"));
        }

        FormValue formValue = buildFormValue(data, searchValues, saveFormDataAO.getFormDesignId(), operationUser.getDeptNameAll(), formDataId);
        formValueService.saveOrUpdateFormData(formValue, formDesign);

        // With no work item, the saved record is rendered as a draft; otherwise it is rendered as
        // a waiting item at its current node.
        if (StrUtil.isEmpty(saveFormDataAO.getWorkItemId())) {
            return ResponseEntity.ok(getDraftFormData(formDesign, data, operationUser.getUserId()));
        }

        String wfleveid = workFlowManager.getWfleveConfig(saveFormDataAO.getWorkItemId()).getString("wfleveid");
        FlowNode currentFlowNode = FormDesignHelper.getCurrentFlowNode(formDesign, saveFormDataAO.getFormValues().getString("workflowid"), wfleveid);

        // 保存意见
        FlowIdea flowIdea = getFlowIdea(saveFormDataAO, currentFlowNode);
        // An idea is stored only when it has content, yet it is passed to the waiting view either
        // way, so the form shows what was submitted.
        if (!StringUtils.isEmpty(flowIdea.getContent())) {
            flowIdeaService.save(flowIdea);
        }
        return ResponseEntity.ok(getWaitDoFormData(formDesign, saveFormDataAO.getFormValues(), currentFlowNode, wfleveid, saveFormDataAO.getWorkItemId(), operationUser.getUserId(), flowIdea));
    }

    /**
     * Fills the request's idea in place with the node and, if the content is non-empty, with the
     * acting user, the temporary type, the creation time, the record id and the work item id.
     */
    private FlowIdea getFlowIdea(SaveFormDataAO saveFormDataAO, FlowNode currentFlowNode) {
        FlowIdea flowIdea = saveFormDataAO.getFlowIdea();
        flowIdea.setWfleveId(currentFlowNode.getId());
        flowIdea.setWfleveName(currentFlowNode.getName());

        if (StringUtils.isEmpty(flowIdea.getContent())) {
            return flowIdea;
        }

        OperationUser operationUser = saveFormDataAO.getOperationUser();
        // The User is copied field by field from OperationUser, so the idea stores id, name and
        // department.
        User user = new User();
        user.setId(operationUser.getUserId());
        user.setUserName(operationUser.getUserName());
        user.setDeptId(operationUser.getDeptId());
        user.setDeptName(operationUser.getDeptName());
        flowIdea.setType(FlowIdea.TYPE_TEMP);
        flowIdea.setCreateTime(DateUtil.formatDateTime(new Date()));
        flowIdea.setUser(user);
        flowIdea.setFormValueId(saveFormDataAO.getId());
        flowIdea.setWorkItemId(saveFormDataAO.getWorkItemId());
        return flowIdea;
    }

    @Override
    @LogAnnotation(opName = "业务数据查询", opType = OpType.QUERY)
    public ResponseEntity detail(String id, String userId, String formDesignId) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            // A missing design answers 400 with a message instead of throwing, as getData does.
            return ResponseEntity.badRequest().body("找不到表单数据");
        }
        FormDesign formDesign = formDesignOptional.get();
        LogSqlTool.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
        // 兼容流程设计配置
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);

        FormValue formValue = dataProcessInterface.findById(id, formDesign.getTableName());
        if (formValue == null) {
            return ResponseEntity.badRequest().body("找不到业务数据");
        }
        //组装当前流程配置
        formDesign.setFlowConfig(FormDesignHelper.getCurrFlowConfig(formDesign.getFlowConfigs(), formValue.getData().getString("workflowid")));

        // Query mode: permissions come from getQueryPermissions, with no work item.
        return ResponseEntity.ok(getQueryFormData(formDesign, formValue.getData(), userId));
    }

    @Override
    public ResponseEntity getWorkFlowIdeas(String formValueId) {
        List<FlowIdea> flowIdeas = flowIdeaService.findByFormValueId(formValueId);
        // Both null and empty results become an empty list, so the response body is always a list.
        if (CollUtil.isEmpty(flowIdeas)) {
            return ResponseEntity.ok(new ArrayList<>());
        }
        return ResponseEntity.ok(flowIdeas);
    }

    @Override
    @LogAnnotation(opName = "业务数据删除", opType = OpType.DELETE)
    public ResponseEntity handleDelete(String id, String formDesignId) {

        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);

        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body("找不到表单数据");
        }
        LogSqlTool.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());

        FormDesign formDesign = formDesignOptional.get();
        log.info("获取到的表单数据：{}", JSON.toJSONString(formDesign));
        // The delete gets the whole design, not just a table name.
        dataProcessInterface.delete(id, formDesign);

        // A successful delete answers 204 with no body.
        return ResponseEntity.noContent().build();
    }

    @Override
    public ResponseEntity downloadDocx(DocxParamAO docxParamAO) throws IOException {
        log.info("接受下载docx参数:{}", docxParamAO);
        // 构建docx
        DocxDefaultBuild docxDefaultBuild = new DocxDefaultBuild(docxParamAO);
        // DocxDefaultBuild builds the document from the request parameters.
        XWPFDocument data = docxDefaultBuild.parse();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The document is written to the buffer before it is closed; once closed, it can no longer
        // be written.
        data.write(byteArrayOutputStream);
        data.close();

        //设置响应头
        return ResponseEntity.ok()
                .header("Content-Type", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(docxParamAO.getFormTitle() + ".docx", "UTF-8"))
                .body(byteArrayOutputStream.toByteArray());
    }

    @Override
    public ResponseEntity downloadDocxTemplate(DocxTemplateAO docxTemplateAO) throws IOException {
        //模板导出
        DocxTemplateBuild docxTemplateBuild = new DocxTemplateBuild(docxTemplateAO);
        // parse() must run before getDocument(), since the template builder fills the document
        // during parse.
        docxTemplateBuild.parse();
        XWPFDocument data = docxTemplateBuild.getDocument();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        data.write(byteArrayOutputStream);
        data.close();

        //设置响应头
        return ResponseEntity.ok()
                .header("Content-Type", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(docxTemplateAO.getFormTitle() + ".docx", "UTF-8"))
                .body(byteArrayOutputStream.toByteArray());
    }

    //导出Excel
    @Override
    public ResponseEntity downloadExcel(ExcelParamAO excelParamAO) throws Exception {
        // Checked first, so an empty column list fails before the design is loaded or any data is
        // queried.
        if (CollUtil.isEmpty(excelParamAO.getColumns())){
            throw new FormException("导出列不可为空");
        }
        // Page 0 with a size of Integer.MAX_VALUE fetches every matching row in one page, so the
        // export is not split into pages.
        PageRequest pageable = PageRequest.of(0,Integer.MAX_VALUE,Sort.by(excelParamAO.getSort().getDirection(),excelParamAO.getSort().getName()));
        Optional<FormDesign> formDesignOptional = formDesignService.find(excelParamAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单设计不存在");
        }
        //分页数据集合
        Page pageList = dataProcessInterface.querySearchValues(pageable, formDesignOptional, excelParamAO.getUserId(), excelParamAO.getDeptId(), JSON.toJSONString(excelParamAO.getQueryCriteriaItems()));

        //构建excel表格
        ExcelFileBuilder build = new ExcelFileBuilder(excelParamAO.getColumns(),pageList.getContent());
        XSSFWorkbook data = build.parse();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        data.write(byteArrayOutputStream);
        data.close();

        //设置响应头
        return ResponseEntity.ok()
                .header("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(formDesignOptional.get().getTitle() + ".xlsx", "UTF-8"))
                .body(byteArrayOutputStream.toByteArray());
    }

    @Override
    public ResponseEntity exportCreateTableSql() throws Exception{

        //获取表单设计配置
        List<FormDesign> allPublishedForms = formDesignService.findAllPublishedForms();
        // Fails if no published forms exist, so an empty script is never sent.
        if (allPublishedForms == null || allPublishedForms.isEmpty()) {
            throw new RuntimeException("没有找到已经发布的表单");
        }
        // Prints each published table name to standard output.
        allPublishedForms.stream().map(FormDesign::getTableName).forEach(System.out::println);
        //获取所有顺利创建的表字段
        List<String> sqlList = allPublishedForms.stream().flatMap(formDesign -> {

            // The items in the form config are serialized and parsed again, to turn the generic
            // config into typed FormItem objects.
            List<FormItem> formItemList = JSONArray.parseArray(JSONObject.toJSONString(
                            formDesign.getFormConfig().get("items")),
                    FormItem.class);

            // A non-subform item is always kept; a subform item is kept only if it has its own
            // table name.
            List<FormItem> formItems = formItemList.stream().filter(formItem -> !formItem.isSubform() || !StringUtils.isEmpty(formItem.getTableName())).
                    collect(Collectors.toList());

            // true and an empty list of existing columns are passed, so every kept item becomes a
            // table change.
            List<TableChange> columns = formDesignController.productColumns(true, formDesign, formItems, Collections.emptyList());

            return columns.stream();
        }).map(tableChange -> {

            // Each table change is turned into an SQL statement, which TableColumnNameFormatter
            // then formats.
            return tableProcessInterface.buildInsertSql(tableChange);
        }).map(TableColumnNameFormatter::format).collect(Collectors.toList());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Statements are joined by ";\r\n" and one ";" is added at the end; for example, "A" and
        // "B" become "A;\r\nB;".
        String resultSql = sqlList.stream().collect(Collectors.joining(";\r\n"));
        resultSql += ";";
        byteArrayOutputStream.write(resultSql.getBytes(StandardCharsets.UTF_8));

        //设置响应头
        return ResponseEntity.ok()
                .contentType(MediaType.MULTIPART_FORM_DATA).header("Content-Disposition", "attachment; filename=\"sinoform_create_table.sql\"")
                .body(byteArrayOutputStream.toByteArray());
    }


}
