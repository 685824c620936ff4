package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.mongodb.BasicDBObject;
import com.sylarix.bff.ao.AppointWorkAO;
import com.sylarix.bff.apis.WorkFlowApis;
import com.sylarix.bff.deptuser.helpers.DeptUserHelpers;
import com.sylarix.bff.util.Constants;
import com.sylarix.bff.util.EventUtil;
import com.sylarix.bff.util.LogSqlTool;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FlowLine;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.RemoteEventService;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.RemoteEventListener;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.data.vo.FormDataResultVO;
import com.sylarix.form.flow.event.AppointOtherEvent;
import com.sylarix.form.flow.event.FinishFlowEvent;
import com.sylarix.form.flow.event.ResumeFlowEvent;
import com.sylarix.form.flow.event.SendFlowEvent;
import com.sylarix.form.flow.event.SuspendFlowEvent;
import com.sylarix.form.flow.event.TakeBackEvent;
import com.sylarix.form.flow.model.Result;
import com.sylarix.form.flow.runtime.service.FlowRuntimeService;
import com.sylarix.form.flow.sendback.model.SendBackRecord;
import com.sylarix.form.flow.sendback.service.SendBackService;
import com.sylarix.formflow.ao.DoneOrTodoAO;
import com.sylarix.formflow.ao.FinishWorkAO;
import com.sylarix.formflow.ao.SendBackAO;
import com.sylarix.formflow.ao.TakeBackAO;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.formflow.models.SimpleFlowActionResponse;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.sdk.client.SinoFormEventClient;
import com.sylarix.sdk.event.Event;
import com.sylarix.sdk.event.FlowEndEvent;
import com.sylarix.sdk.event.FlowSendEvent;

import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
public class WorkFlowController implements WorkFlowApis {

    private final static Logger log = LoggerFactory.getLogger(WorkFlowController.class);
    /**
     * Matches the whole sort expression: one identifier (letters, digits, underscores and dots,
     * not starting with a digit), optionally followed by whitespace and asc or desc in any case.
     * "createTime desc" passes, while "a b c" or anything containing a semicolon or comma fails.
     * processParam uses it to decide whether a client sort becomes the orderBy.
     */
    private final static Pattern ORDER_BY_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?");
    @Autowired
    private WorkFlowManager workFlowManager;
    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private FlowIdeaService flowIdeaService;
    @Autowired
    private DataProcessInterface dataProcessInterface;
    @Autowired
    private FlowRuntimeService flowRuntimeService;
    @Autowired
    private SendBackService sendBackService;
    /**
     * Configured system id, written into every DoneOrTodoAO before it is queried.
     */
    @Value("${configs.systemId}")
    private String sysId;

    @Autowired
    private SinoFormEventClient sinoFormEventClient;
    @Autowired
    private RemoteEventService remoteEventService;
    @Autowired
    private EventBus eventBus;

    /**
     * 获取用户id,包括触发用户和多流程写入的人员
     *
     * @param toFlowResponse
     * @return
     */
    private Collection<String> getWriteUserIds(JSONObject toFlowResponse) {
        // Starts from the triggering user. Because the result is a set, a user also returned by
        // the write SQLs appears only once.
        Set<String> userIds = Sets.newHashSet(toFlowResponse.getString("userid"));
        if (toFlowResponse.get("write") != null) {
            // The "write" array holds SQL strings. DeptUserHelpers resolves them into user ids,
            // which are merged into the set.
            Collection<String> sqls = toFlowResponse.getJSONArray("write").toJavaList(String.class);
            userIds.addAll(DeptUserHelpers.getUserIdsFromManyFlowWriteSqls(sqls));
        }
        return userIds;
    }

    private Collection<String> getNewWriteUserIds(FormValue formValue, Collection<String> writeUserIds) {
        // Reads the "userIds" list already stored on the record. When it is non-empty, only ids
        // not yet stored are returned: stored [a,b] and write [b,c] give [c]. An empty stored list
        // returns writeUserIds unchanged.
        Collection<String> users = DeptUserHelpers.getStringListFromBasicDBObject(formValue.getData(), "userIds");
        if (!users.isEmpty()) {
            //记录新增的签收人用户id
            return writeUserIds.stream().filter(item -> !users.contains(item)).collect(Collectors.toList());
        } else {
            return writeUserIds;
        }

    }

    /**
     * 获取流程状态
     *
     * @param toFlowResponse 提交流程转接口返回信息
     * @return 流程状态 首个节点的接收名称为"结束流程"时为"已办结"，其余的全做为"流转中"显示
     */
    private String getStatusFromFlowResponse(JSONObject toFlowResponse) {
        // Only the first node decides the status. If node[0].receiveName is "结束流程", the result is
        // "已办结". Anything else, including a missing or empty node array, falls through to "流转中".
        JSONArray nodeArr = toFlowResponse.getJSONArray("node");
        if (CollUtil.isNotEmpty(nodeArr) && nodeArr.size() > 0) {
            JSONObject nodejson = nodeArr.getJSONObject(0);
            String receiveName = nodejson.getString("receiveName");
            if ("结束流程".equals(receiveName)) {
                return "已办结";
            }
        }
        return "流转中";
    }

    @Override
    public ResponseEntity toFlow(JSONObject param) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // The design and the existing record are loaded before submitting, because the record is
        // updated with the outcome afterwards.
        String formDesignId = param.getString("formDesignId");
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        FormDesign formDesign = formDesignOptional.get();
        String recordid = param.getString("recordid");
        FormValue formValue = dataProcessInterface.findById(recordid, formDesign.getTableName());
        // Everything in the if block runs only when the submission reports flag "1". Any other
        // flag returns the manager's response, possibly reshaped by addFinishNode.
        JSONObject response = workFlowManager.toFlow(param);
        String flag = response.getString("flag");
        if ("1".equals(flag)) {
            String workitemid = param.getString("workitemid");
            // A temporary opinion this user left on the work item is switched to the official type
            // and saved. Without one, flowIdea stays null and is passed on as null to the remote
            // event.
            FlowIdea flowIdea = flowIdeaService.findTempIdeaByWorkItemId(workitemid, param.getString("userid"));
            if(flowIdea != null){
                flowIdea.setType(FlowIdea.TYPE_OFFICIAL);
                flowIdeaService.save(flowIdea);
            }

            String status = getStatusFromFlowResponse(response);
            log.info("流程状态：{}", status);
            // The status goes into both data and searchValues so the record shows it and can be
            // searched by it.
            formValue.getData().put("status", status);
            formValue.getSearchValues().put("status", status);
            // endFlag "1" means the flow ended, so an end time is stamped before the record is
            // saved.
            if ("1".equals(response.getString("endFlag"))) {
                setEndTime(formValue);
            }
            dataProcessInterface.saveOrUpdate(formValue, formDesign);


            // With no work item id (the first submission of a record), the submitter is granted
            // data permission on the record.
            if (StringUtils.isEmpty(workitemid)) {
                formDesignService.saveCurrentUserSinoformDataPerm(formDesignId, recordid, param.getString("userid"), param.getString(
                        "deptid"), true);
            }
            // The permission mode passed on is "bj" when the flow ended and "lzz" otherwise.
            if ("1".equals(response.getString("endFlag"))) {
                formDesignService.saveNextUsersAndFormSelectedPerm(formDesign, formValue, param, "bj");
            } else {
                formDesignService.saveNextUsersAndFormSelectedPerm(formDesign, formValue, param, "lzz");
            }

            // The local event is posted only after the record and permissions are saved. The
            // remote event follows.
            eventBus.post(new SendFlowEvent(response, formDesign));

            post(FlowSendEvent.class, formDesign, formValue, param, response, flowIdea, param.getString("userid"), param.getString("username"));
        }
        // Runs whatever the flag, so it may rewrite the response's flag and node list even after a
        // failed submission.
        addFinishNode(formDesign, param, response);
        return ResponseEntity.ok(response);
    }

    /**
     * 如果下一节点未包含结束流程按钮，自动添加结束流程按钮到待选流程中
     */
    public void addFinishNode(FormDesign formDesign, JSONObject param, JSONObject response) {

        if (StringUtils.isEmpty(param.getString("workitemid")) && "selectoption".equals(param.getString("flag"))) {
            FlowConfig flowConfig = FormDesignHelper.getCurrFlowConfigByWorkflowId(formDesign, param.getString("workflowid"));
            List<FlowNode> nodes = flowConfig.getNodes();
            // findAny().get() throws NoSuchElementException when the config has no node of that
            // type.
            FlowNode finishNode = nodes.stream().filter(node -> "endevent".equals(node.getType())).findAny().get();
            FlowNode startNode = nodes.stream().filter(node -> "startevent".equals(node.getType())).findAny().get();
            Optional<FlowLine> flowLineOpt = flowConfig.getLines().stream()
                    .filter(flowLine -> startNode.getId().equals(flowLine.getSourceRef()))
                    .filter(flowLine -> finishNode.getId().equals(flowLine.getTargetRef()))
                    .findAny();
            // Without a direct start-to-end line, there is no finish option to offer.
            if (!flowLineOpt.isPresent()) {
                return;
            }
            JSONArray node = response.getJSONArray("node");
            boolean isChooseFlow = node != null && "selectdept".equals(response.getString("flag"));
            // When isChooseFlow holds, nodesJson is the response's own array, so the additions
            // land in it directly.
            JSONArray nodesJson = isChooseFlow ? node : new JSONArray();
            flowConfig.getLines().stream()
                    .filter(flowLine -> startNode.getId().equals(flowLine.getSourceRef()))
                    .filter(flowLine -> {
                        if (!isChooseFlow) {
                            return true;
                        } else {
                            return finishNode.getId().equals(flowLine.getTargetRef());
                        }
                    })
                    .map(flowLine -> {
                        JSONObject finishNodeJson = new JSONObject();
                        finishNodeJson.put("disabled", false);
                        finishNodeJson.put("fileTypeId", param.getString("workflowid"));
                        finishNodeJson.put("nextWfleveId", flowLine.getTargetRef());
                        finishNodeJson.put("id", flowLine.getId());
                        finishNodeJson.put("name", flowLine.getTitle());
                        finishNodeJson.put("wfleveId", flowLine.getSourceRef());
                        finishNodeJson.put("isMuch", "false");
                        // "2" marks a line that goes straight to the end node and "3" any other
                        // target. Both codes are consumed by the client.
                        finishNodeJson.put("nextWfleveType", finishNode.getId().equals(flowLine.getTargetRef()) ? "2" : "3");
                        finishNodeJson.put("isSelect", "false");
                        finishNodeJson.put("ismucheck", "7");
                        return finishNodeJson;
                    })
                    .forEach(jsonObject -> {
                        nodesJson.add(jsonObject);
                    });
            // Forces the client into the choose-next-step mode with the rebuilt list.
            response.put("flag", "selectdept");
            response.put("node", nodesJson);
        }

    }

    @Override
    public ResponseEntity doneWorkItem(DoneOrTodoAO doneOrTodoAO) {
        // The system id is set before processParam serialises the object, so it ends up in the
        // query parameters.
        doneOrTodoAO.setSysId(sysId);

        Optional<FormDesign> formDesignOptional = formDesignService.find(doneOrTodoAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        List<String> workflowList = FormDesignHelper.getAllWorkflowId(formDesign);
        StringBuffer conditionStringBuffer = new StringBuffer();
        // Opens a parenthesis that buildWorkflowIdSQL closes. With workflows w1 and w2 the
        // condition becomes " and ( formurl='<id>' or workflowid in ('w1','w2'))", and without
        // workflows it becomes " and ( formurl='<id>')".
        conditionStringBuffer.append(" and ( formurl='").append(formDesign.getId()).append("'");
        buildWorkflowIdSQL(workflowList, conditionStringBuffer);
        doneOrTodoAO.setCondition(conditionStringBuffer.toString());
        JSONObject param = processParam(doneOrTodoAO);
        param.put("type", "2");//type:2已办,1待办
        // Overwrites the "start" that processParam copied from the page with a row offset. For
        // example, page 2 and size 10 give 20.
        param.put("start", Integer.parseInt(doneOrTodoAO.getPage()) * Integer.parseInt(doneOrTodoAO.getSize()));
        // The count comes back as a string and is parsed for the result's total. Both the count
        // and the list use the same param.
        String count = workFlowManager.getWRCount(param);
        FormDataResultVO formDataResultVO = new FormDataResultVO(Integer.parseInt(doneOrTodoAO.getPage()), Integer.parseInt(doneOrTodoAO.getSize()), Integer.parseInt(count));
        List<BasicDBObject> responseList = workFlowManager.getDoneWorkItemList(param);
        // Form values are attached only when there are rows, so an empty page skips the batch
        // lookup.
        if (CollUtil.isNotEmpty(responseList)) {
            setFormData(responseList, formDesign.getTableName());
        }
        formDataResultVO.setContent(responseList);
        return ResponseEntity.ok(formDataResultVO);
    }


    @Override
    public ResponseEntity todoWorkItem(DoneOrTodoAO doneOrTodoAO) {
        // Same flow as doneWorkItem but with type "1" and getTodeWorkItemList. Here the condition
        // has no leading " and", only the opening "(".
        doneOrTodoAO.setSysId(sysId);
        Optional<FormDesign> formDesignOptional = formDesignService.find(doneOrTodoAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        List<String> workflowList = FormDesignHelper.getAllWorkflowId(formDesign);
        StringBuffer conditionStringBuffer = new StringBuffer();
        conditionStringBuffer.append(" (formurl='").append(formDesignOptional.get().getId()).append("'");
        buildWorkflowIdSQL(workflowList, conditionStringBuffer);
        doneOrTodoAO.setCondition(conditionStringBuffer.toString());
        JSONObject param = processParam(doneOrTodoAO);
        param.put("type", "1");//type:2已办,1待办
        param.put("start", Integer.parseInt(doneOrTodoAO.getPage()) * Integer.parseInt(doneOrTodoAO.getSize()));
        String count = workFlowManager.getWRCount(param);
        FormDataResultVO formDataResultVO = new FormDataResultVO(Integer.parseInt(doneOrTodoAO.getPage()), Integer.parseInt(doneOrTodoAO.getSize()), Integer.parseInt(count));
        List<BasicDBObject> responseList = workFlowManager.getTodeWorkItemList(param);
        if (CollUtil.isNotEmpty(responseList)) {
            setFormData(responseList, formDesign.getTableName());
        }
        formDataResultVO.setContent(responseList);
        return ResponseEntity.ok(formDataResultVO);
    }

    /**
     * 设置formvalue
     *
     * @param responseList
     * @param tableName
     */
    public void setFormData(List<BasicDBObject> responseList, String tableName) {
        List<String> ids = responseList.stream().map(item -> item.getString("recordid")).collect(Collectors.toList());
        List<FormValue> formValueList = dataProcessInterface.findByIds(ids, tableName);
        Map<String, FormValue> resultMap = formValueList.stream().collect(Collectors.toMap(FormValue::getId, value -> value));

        responseList.forEach(item -> {
            FormValue formValue = resultMap.get(item.getString("recordid"));
            item.put("formValue", formValue);
            if (formValue != null) {
                item.put("userName", formValue.getData().get("userName"));
                item.put("deptNameAll", formValue.getData().get("deptNameAll"));
                item.put("createTime", formValue.getData().get("createTime"));
            }
        });
    }

    @Override
    public ResponseEntity todoListByCondition(Pageable pageable, String formDesignId, String userId, String deptId, String queryCriteriaItems) {
        // deptId is not passed on; the shared method needs only the user and the criteria.
        return flowDataListByCondition(pageable, formDesignId, userId, queryCriteriaItems, true);
    }

    @Override
    public ResponseEntity doneListByCondition(Pageable pageable, String formDesignId, String userId, String deptId, String queryCriteriaItems) {
        return flowDataListByCondition(pageable, formDesignId, userId, queryCriteriaItems, false);
    }

    /**
     * 查询待办或已办列表数据
     *
     * @return
     */
    public ResponseEntity flowDataListByCondition(Pageable pageable, String formDesignId, String userId, String queryCriteriaItems, boolean todoList) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.ok(new PageImpl<>(new ArrayList<>(), pageable, 0));
        }
        FormDesign formDesign = formDesignOptional.get();
        LogSqlTool.setResourceId(formDesign.getNavigationPosition().getResourceId());

        if (todoList) {
            return ResponseEntity.ok(dataProcessInterface.queryToDoList(pageable, formDesign, userId, queryCriteriaItems));
        } else {
            return ResponseEntity.ok(dataProcessInterface.queryDoneList(pageable, formDesign, userId, queryCriteriaItems));
        }
    }

    /**
     * Must be called after the caller has opened a parenthesis, because both branches append the
     * closing one. Ids are quoted and comma-separated: [w1,w2,w3] gives " or workflowid in
     * ('w1','w2','w3'))".
     */
    private void buildWorkflowIdSQL(List<String> workflowList, StringBuffer conditionStringBuffer) {
        if (CollUtil.isNotEmpty(workflowList)) {
            conditionStringBuffer.append(" or workflowid in (");
            for (int i = 0; i < workflowList.size(); i++) {
                String workflowId = workflowList.get(i);
                conditionStringBuffer.append("'").append(workflowId).append("'");
                if (i != workflowList.size() - 1) {
                    conditionStringBuffer.append(",");
                }
            }
            conditionStringBuffer.append("))");
        } else {
            conditionStringBuffer.append(")");
        }
    }

    /**
     * 抽离代码，用于请求动态表单数据的参数处理
     *
     * @param doneOrTodoAO
     * @return
     */
    private JSONObject processParam(DoneOrTodoAO doneOrTodoAO) {
        // start and rowNum first take the raw page and size. The list endpoints later replace
        // "start" in the JSON with the row offset.
        doneOrTodoAO.setStart(doneOrTodoAO.getPage());
        doneOrTodoAO.setRowNum(doneOrTodoAO.getSize());
        // The end date is moved one day forward (a yyyy-MM-dd date becomes the following day), so
        // an upper bound compared against timestamps includes the whole chosen day.
        // LocalDate.parse throws DateTimeParseException for anything that is not an ISO date.
        if (StrUtil.isNotEmpty(doneOrTodoAO.getEndTime())) {
            LocalDate localDate = LocalDate.parse(doneOrTodoAO.getEndTime());
            localDate = localDate.plusDays(1);
            doneOrTodoAO.setEndTime(localDate.toString());
        }
        if (StrUtil.isNotEmpty(doneOrTodoAO.getSort())) {
            String orderBy;
            // "name,desc" becomes "name desc". Only the first two parts are used.
            if (doneOrTodoAO.getSort().contains(",")) {
                String[] sortArr = doneOrTodoAO.getSort().split(",");
                orderBy = sortArr[0] + " " + sortArr[1];
            } else {
                orderBy = doneOrTodoAO.getSort();
            }
            // A sort that fails the pattern is silently dropped, leaving orderBy as it was.
            if (ORDER_BY_PATTERN.matcher(orderBy).matches()) {
                doneOrTodoAO.setOrderBy(orderBy);
            }

        }
        // The fastjson round trip turns the bean's properties into a JSONObject that the manager
        // calls can take and extend.
        return JSONObject.parseObject(JSONObject.toJSONString(doneOrTodoAO));
    }

    @Override
    public ResponseEntity getFlowCource(String workFlowId, String formValueId) {
        JSONArray jsonArray = workFlowManager.getFlowCourse(workFlowId, formValueId);
        // Each course entry whose operatename is "主动取回" is relabelled "被回收" before it reaches the
        // client. Other entries pass through unchanged.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject j = jsonArray.getJSONObject(i);
            if (j.containsKey("operatename") && "主动取回".equals(j.getString("operatename"))) {
                j.put("operatename", "被回收");
            }
        }
        return ResponseEntity.ok(jsonArray);
    }

    @Override
    public ResponseEntity getFlowStatus(String workFlowId, String formValueId) {
        JSONObject jsonObject = workFlowManager.getFlowStatus(workFlowId, workFlowId, formValueId);
        return ResponseEntity.ok(jsonObject);
    }

    /**
     * 主动收回
     *
     * @param takeBackAO
     * @return
     */
    @Override
    public ResponseEntity takeBack(TakeBackAO takeBackAO) {
        String workItemId = takeBackAO.getWorkItemId();
        String isBackIde = takeBackAO.getIsBackIdea();
        if (StrUtil.isEmpty(isBackIde)) {
            //为空代表有
            isBackIde = "1";
        }
        // canCancel is checked first. When it fails, nothing is read or changed and a 400 with the
        // "already signed for" message is returned.
        boolean isCanCancel = workFlowManager.canCancel(workItemId);
        if (isCanCancel) {
            // The design and the read record are fetched before cancelFlow, so the event carries
            // the work item as it was before cancelling.
            FormDesign formDesign = getFormDesign(workItemId, false);
            JSONObject waitDoData = workFlowManager.getReadVoById(workItemId);
            SimpleFlowActionResponse response = workFlowManager.cancelFlow(workItemId, isBackIde);
            if (response.isSuccess()) {
                eventBus.post(new TakeBackEvent(waitDoData, response, formDesign));
                // The read and write lists returned by the cancel are synced for the design's
                // application and form.
                workFlowManager.syncWorkItems(formDesign.getApplicationId(), formDesign.getId(), response.getRead(), response.getWrite());
                return ResponseEntity.ok("ok");
            } else {
                return ResponseEntity.badRequest().body("主动收回失败");
            }
        } else {
            return ResponseEntity.badRequest().body("待办数据签收，无法主动收回");
        }

    }

    /**
     * 待办信息
     *
     * @param workItemId 待办流程id
     * @return
     */
    private FormDesign getFormDesign(String workItemId, boolean isTodo) {
        JSONObject jsonObject = isTodo ? workFlowManager.getWriteVoById(workItemId) : workFlowManager.getReadVoById(workItemId);
        String formId = jsonObject.getString("formurl");
        return formDesignService.find(formId).orElse(null);
    }

    /**
     * 流程退回
     *
     * @param sendBackAO SendBackAO
     * @return 成功
     */
    @Override
    public ResponseEntity sendBack(SendBackAO sendBackAO) {
        return sendBackWithEvent(sendBackAO);
    }

    @Override
    public ResponseEntity sendBackWithEvent(SendBackAO sendBackAO) {
        // Both the success and the failure responses carry the Result's message.
        return resultToResponseEntity(flowRuntimeService.sendBack(sendBackAO));
    }


    /**
     * 获取退回记录列表
     *
     * @param formDesignId formDesignId
     * @param userId       用户id
     * @param recordId     recordId
     * @return List<SendBackRecord>
     */
    @Override
    public ResponseEntity sendBackRecordList(String formDesignId, String userId, String recordId) {
        Optional<FormDesign> formDesignOptional = this.formDesignService.find(formDesignId);
        if (formDesignOptional.isPresent()) {
            FormDesign formDesign = formDesignOptional.get();
            List<SendBackRecord> sendBackRecordList = this.sendBackService.findSendBackRecord(formDesign, recordId, userId);
            return ResponseEntity.ok(sendBackRecordList);
        }
        return ResponseEntity.badRequest().body("根据表单设计id没有找到对应的表单设计信息");

    }

    /**
     * 退回至草稿
     *
     * @param sendBackAO SendBackAO
     * @return ResponseEntity
     */
    @Override
    public ResponseEntity sendBackDraft(SendBackAO sendBackAO) {
        return sendBackDraftWithEvent(sendBackAO);
    }

    @Override
    public ResponseEntity sendBackDraftWithEvent(SendBackAO sendBackAO) {
        return resultToResponseEntity(flowRuntimeService.sendBackToDraft(sendBackAO));
    }

    /**
     * 退回阅回
     *
     * @param sendBackAO
     * @return
     */
    @Override
    public ResponseEntity sendBackRead(SendBackAO sendBackAO) {
        // The write record supplies the workflowinfoid that sendBackService.read needs, alongside
        // the node and user from the request.
        JSONObject waitDoData = workFlowManager.getWriteVoById(sendBackAO.getWorkItemId());
        this.sendBackService.read(waitDoData.getString("workflowinfoid"), sendBackAO.getFlowNodeId(), sendBackAO.getUserId());
        return ResponseEntity.ok("成功");
    }

    public ResponseEntity resultToResponseEntity(Result result) {
        if (result.isSuccess()) {
            // The message is the body in both branches; only the status code differs.
            return ResponseEntity.ok(result.getMsg());
        } else {
            return ResponseEntity.badRequest().body(result.getMsg());
        }
    }

    @Override
    public ResponseEntity finishWork(FinishWorkAO finishWorkAO) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        String workItemId = finishWorkAO.getWorkItemId();
        // The current state is read before cleanUp and later supplies the recordid of the form
        // record to update.
        JSONObject wfleveInfo = this.workFlowManager.getCurStateUrl(workItemId);
        JSONObject param = new JSONObject();
        param.put("workitemid", workItemId);
        param.put("flag", "0");//0办结
        // An approval status of "0" sends subflag "7", and any other value, including null, sends
        // "6".
        param.put("subflag", "0".equals(finishWorkAO.getApprovalStatus()) ? "7" : "6");
        param.put("idea", "");
        param.put("covermode", "1");
        Optional<FormDesign> formDesignOptional = this.formDesignService.find(finishWorkAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body("无法找到表单设计项");
        }
        FormDesign formDesign = formDesignOptional.get();
        // Record, opinion, events and permissions are touched only when cleanUp reports success.
        // Otherwise a 400 "失败" is returned.
        SimpleFlowActionResponse response = workFlowManager.cleanUp(param, formDesign);
        if (response.isSuccess()) {
            String recordId = wfleveInfo.getString("recordid");
            FormValue formValue = dataProcessInterface.findById(recordId, formDesign.getTableName());
            // Finishing always marks the record "已办结" in both data and searchValues and stamps the
            // end time.
            formValue.getData().put("status", "已办结");
            formValue.getSearchValues().put("status", "已办结");
            setEndTime(formValue);
            dataProcessInterface.saveOrUpdate(formValue, formDesign);

            FlowIdea flowIdea = flowIdeaService.findTempIdeaByWorkItemId(workItemId, finishWorkAO.getUserId());
            if(flowIdea != null){
                flowIdea.setType(FlowIdea.TYPE_OFFICIAL);
                flowIdeaService.save(flowIdea);
            }

            eventBus.post(new FinishFlowEvent(finishWorkAO, wfleveInfo, formDesign, response));

            // The manager response is converted to a JSONObject because post expects the flow
            // result in that form.
            post(FlowEndEvent.class, formDesign, formValue, param, (JSONObject) JSONObject.toJSON(response), flowIdea, finishWorkAO.getUserId(), finishWorkAO.getUserName());

            // Permissions are saved last with mode "bj", the same mode toFlow uses when a flow
            // ends.
            formDesignService.saveFormSelectUsersSinoformDataPerm(formDesign, formValue, "bj");
            return ResponseEntity.ok("成功");
        }
        return ResponseEntity.badRequest().body("失败");
    }

    private void setEndTime(FormValue formValue) {
        // Hutool's formatDateTime gives "yyyy-MM-dd HH:mm:ss". The same string goes to data and
        // searchValues so display and search agree.
        String endTime = DateUtil.formatDateTime(new Date());
        formValue.getData().put("endTime", endTime);
        formValue.getSearchValues().put("endTime", endTime);
    }

    /**
     * 转交某人待办
     *
     * @param appointWorkAO
     * @return
     */
    @Override
    public ResponseEntity appointToOther(AppointWorkAO appointWorkAO) {
        String userId = appointWorkAO.getUserId();
        String toUserId = appointWorkAO.getToUserId();
        // Handing a work item to oneself is rejected before any flow call.
        if (userId.equals(toUserId)) {
            return ResponseEntity.badRequest().body("无法转交给自己");
        }
        String toDeptId = appointWorkAO.getToDeptId();
        JSONObject param = new JSONObject();
        param.put("workitemid", appointWorkAO.getWorkItemId());//待办流程id
        JSONArray appointuser = new JSONArray();//转交人，多个
        JSONObject user = new JSONObject();
        // The target is encoded as "<deptId>*<userId>", for example "d1*u9", inside a one-element
        // array.
        user.put("user", toDeptId + "*" + toUserId);
        appointuser.add(user);
        param.put("appointuser", appointuser);
        SimpleFlowActionResponse response = workFlowManager.appointToOther(param);
        if (response.isSuccess()) {
            // After a successful hand-over, the write record gives the design id ("formurl") and
            // recordid used to grant the new user data permission.
            JSONObject todo = workFlowManager.getWriteVoById(appointWorkAO.getWorkItemId());
            FormDesign formDesign = formDesignService.find(todo.getString("formurl")).orElse(null);
            formDesignService.saveCurrentUserSinoformDataPerm(formDesign.getId(), todo.getString("recordid"), toUserId, toDeptId, true);
            eventBus.post(new AppointOtherEvent(formDesign, response));
            return ResponseEntity.ok("转交成功");
        } else {
            return ResponseEntity.badRequest().body("转交失败");
        }

    }

    /**
     * 流程撤办
     */
    @Override
    public ResponseEntity suspendFlow(String formDesignId, String formDataId, String workItemId) {
        // The write record is read before suspending so the event gets its pre-suspend content.
        JSONObject waitDoData = workFlowManager.getWriteVoById(workItemId);
        SimpleFlowActionResponse response = workFlowManager.suspendFlow(workItemId);
        if (response.isSuccess()) {
            updateFormDataSuspend(formDesignId, formDataId, Constants.FORM_DATA_VALUE_SUSPEND_ISSUSPEND, "已撤办");
            // The event is posted only if the design is found. updateFormDataSuspend has already
            // thrown if it is not.
            formDesignService.find(formDesignId).ifPresent(formDesign -> {
                eventBus.post(new SuspendFlowEvent(waitDoData, formDesign, response));
            });
            return ResponseEntity.ok("成功");
        } else {
            return ResponseEntity.badRequest().body("失败");
        }
    }

    /**
     * The suspend flag is stored only in data, while status goes to both data and searchValues.
     * findFormDesign throws for an unknown design before anything is saved.
     */
    private void updateFormDataSuspend(String formDesignId, String formDataId, String suspend, String status) {
        FormDesign formDesign = findFormDesign(formDesignId);
        FormValue formValue = dataProcessInterface.findById(formDataId, formDesign.getTableName());
        formValue.getData().put("suspend", suspend);
        formValue.getData().put("status", status);
        formValue.getSearchValues().put("status", status);
        dataProcessInterface.saveOrUpdate(formValue, formDesign);
    }

    /**
     * 流程恢复
     */
    @Override
    public ResponseEntity resumeFlow(String formDesignId, String formDataId) {
        // Resuming is keyed by the form record id, not a work item id. On success the record is
        // set back to "流转中" with the resume flag.
        SimpleFlowActionResponse response = workFlowManager.resumeFlow(formDataId);
        if (response.isSuccess()) {
            updateFormDataSuspend(formDesignId, formDataId, Constants.FORM_DATA_VALUE_SUSPEND_ISRESUME, "流转中");
            formDesignService.find(formDesignId).ifPresent(formDesign -> eventBus.post(new ResumeFlowEvent(formDesign, response)));
            return ResponseEntity.ok("成功");
        } else {
            return ResponseEntity.badRequest().body("失败");
        }
    }

    /**
     * Unlike the Optional-based lookups, this throws a RuntimeException for an unknown id. It also
     * hands the resource id to LogSqlTool and applies FormDesignHelper.compatibleFlowDesignConfigs
     * to the design before returning it.
     */
    private FormDesign findFormDesign(String formDesignId) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new RuntimeException("表单设计不存在");
        }
        FormDesign formDesign = formDesignOptional.get();
        LogSqlTool.setResourceId(formDesign.getNavigationPosition().getResourceId());
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);
        return formDesign;
    }

    private void post(Class<? extends Event> eventClass, FormDesign formDesign, FormValue formValue, JSONObject workFlowParam, JSONObject workFlowResult, FlowIdea workFlowIdea, String userId, String userName) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        List<RemoteEventListener> listenerList;
        // One event object is built and shared by all groups. Listeners are looked up by the event
        // class's fully qualified name.
        Event event = EventUtil.createEvent(eventClass, formDesign, formValue, workFlowParam, workFlowResult, workFlowIdea, userId, userName);
        listenerList = remoteEventService.findAllByListenEventName(eventClass.getName());
        // With a null or empty listener list nothing is sent, and the built event is simply
        // dropped.
        if (listenerList != null && listenerList.size() != 0) {
            Map<String, List<RemoteEventListener>> listenerListMap = EventUtil.listenerListToMapByGroup(listenerList);
            // 每个分组异步推送给其监听地址
            listenerListMap.forEach((group, eventListeners) -> {
                // delayElement(Duration.ZERO) moves each group's emission onto Reactor's parallel
                // scheduler, so postOne runs off the request thread. The controller does not wait
                // for it or see its errors. Each group's post URLs are sent together in one
                // postOne call.
                Mono.just(eventListeners).delayElement(Duration.ZERO).subscribe(list -> sinoFormEventClient.postOne(list.stream().map(RemoteEventListener::getPostUrl).collect(Collectors.toList()), event));
            });

        }
    }
}
