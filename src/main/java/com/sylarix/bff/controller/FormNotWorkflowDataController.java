/*
 * Serves REST endpoints for forms that run without a workflow: reading, initialising, listing,
 * saving, updating, deleting and exporting their business records, and publishing a form design.
 * Most handlers first resolve the FormDesign by id through formDesignService and fail when it is
 * absent. Reads, lists and exports then build a PermissionValue from user, department and roles
 * with FormDesignHelper, and use it to choose either a dataProcessInterface query or the
 * permission set returned to the caller. Publishing checks the navigation mount point and may
 * derive table changes by comparing the new form items with the stored design. It passes those
 * changes to tableProcessInterface, saves the design, sends its resources and pushes it either to
 * its application or as an independent form.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.sylarix.bff.ExcelParamAO;
import com.sylarix.bff.FormPubVO;
import com.sylarix.bff.apis.FormNotWorkflowDataApis;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.CurrentWriteInfo;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.core.model.PermissionValue;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.PermissionVO;
import com.sylarix.data.service.FormDataService;
import com.sylarix.data.service.FormNotWorkflowDataService;
import com.sylarix.data.service.FormValueService;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.helper.PushResourceService;
import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableChange;
import com.sylarix.interfaces.TableProcessInterface;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FormNotWorkflowDataController implements FormNotWorkflowDataApis {

    private static final Logger log = LoggerFactory.getLogger(FormNotWorkflowDataController.class);

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private FormValueService formValueService;

    @Autowired
    private FormDataService formDataService;

    @Resource
    private TableProcessInterface tableProcessInterface;

    @Resource
    private PushResourceService pushResourceService;

    /**
     * Injected as a lazy proxy, so the helper bean is resolved on first use. In this class that
     * use is updateTableChange, which reads a physical table's existing column names.
     */
    @Autowired
    @Lazy
    private InterfaceSqlHelper interfaceSqlHelper;

    @Autowired
    private FormNotWorkflowDataService formNotWorkflowDataService;

    @Autowired
    private WorkFlowManager workFlowManager;

    @Autowired
    private FormDesignService formDesignService;

    @Autowired
    private DataProcessInterface dataProcessInterface;

    @Autowired
    private ResourceService resourceService;

    /**
     * productColumns hands the per-item table change work to insertTableChange and
     * updateTableChange on this controller, not to the private methods of the same names in this
     * class.
     */
    @Autowired
    private FormDesignController formDesignController;

    /**
     * Value of configs.systemId, stamped onto every design that pub publishes.
     */
    @Value("${configs.systemId}")
    private String sysId;


    /**
     * 获取表单数据
     *
     * @param formDesignId 表单设计Id
     * @param formDataId   表单数据Id
     * @return ResponseEntity<FormData>
     */
    @Override
    public ResponseEntity<FormData> getData(
            String formDesignId,
            String formDataId,
            String userId,
            String deptId,
            String[] roleIds,
            String roleId
    ) {

        // Merges the roleIds array and the single roleId into one mutable list. Arrays.asList is
        // fixed-size, so copying it into an ArrayList is what allows roleId to be appended. For
        // example, roleIds ["a","b"] with roleId "c" gives [a, b, c]; null roleIds with an empty
        // roleId gives an empty list.
        List<String> roleList = Lists.newArrayList();
        if (roleIds != null && roleIds.length > 0) {
            roleList = new ArrayList<>(Arrays.asList(roleIds));
        }
        if (StrUtil.isNotEmpty(roleId)) {
            roleList.add(roleId);
        }
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单设计未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        // The record is read from the design's own table name, so the design must be resolved
        // before this lookup.
        FormValue formValue = dataProcessInterface.findById(formDataId, formDesign.getTableName());
        if (formValue == null) {
            throw new FormException("找不到业务数据");
        }
        FormData formData = new FormData();
        formData.setFormDesign(formDesign);
        formData.setFormValues(formValue.getData());
        formData.setId(formValue.getId());
        // The permission is computed from the design together with the caller's user, department
        // and merged role list.
        PermissionValue permissionValue = FormDesignHelper.getPermissionValue(formDesign, userId, deptId, roleList);
        PermissionVO permissionVO = new PermissionVO();
        //处理权限
        if (permissionValue.isManageAll() || permissionValue.isManageSelf() && userId.equals(formValue.getData().getString("userId"))) {
            // Editable case: a single visible "save" item is returned, and the whole form is
            // neither read-only nor hidden.
            Permission savermission = new Permission();
            savermission.setName("save");
            savermission.setHidden(false);
            savermission.setReadOnly(false);
            List<Permission> permissionList = Lists.newArrayList(savermission);
            permissionVO.setItems(permissionList);
            permissionVO.setReadOnly(false);
            permissionVO.setHidden(false);
        } else {
            // Otherwise the "save" item is hidden and the form is marked read-only, while the form
            // itself stays visible.
            Permission savermission = new Permission();
            savermission.setName("save");
            savermission.setHidden(true);
            savermission.setReadOnly(false);
            List<Permission> permissionList = Lists.newArrayList(savermission);
            permissionVO.setReadOnly(true);
            permissionVO.setHidden(false);
            permissionVO.setItems(permissionList);
        }
        formData.setPermission(permissionVO);
        return ResponseEntity.ok(formData);
    }


    /**
     * 初始化表单数据
     *
     * @param formDesignId 表单设计Id
     * @return ResponseEntity<FormData>
     */
    @Override
    public ResponseEntity<FormData> initData(
            String formDesignId,
            String userId,
            String deptId,
            String[] roleIds,
            String roleId
    ) {

        // Merges roles the same way as getData. For example, roleIds null with roleId "r" gives
        // [r].
        List<String> roleList = Lists.newArrayList();
        if (roleIds != null && roleIds.length > 0) {
            roleList = new ArrayList<>(Arrays.asList(roleIds));
        }
        if (StrUtil.isNotEmpty(roleId)) {
            roleList.add(roleId);
        }
        // This empty-id check runs after the role list is built but before any service call. The
        // service receives the merged list.
        if (StrUtil.isEmpty(formDesignId)) {
            throw new FormException("参数formDesignId不可为空");
        }
        FormData formData = formNotWorkflowDataService.initFormData(formDesignId, userId, deptId, roleList);

        return ResponseEntity.ok(formData);
    }

    /**
     * @param pageable
     * @param formDesignId         表单设计Id
     * @param userId
     * @param deptId
     * @param roleIds
     * @param queryCriteriaItems   ["{"columnName":"title1","style":"equal","value":"11"}","{"columnName":"title1","style":"equal","value":"11"}"]
     * @return ResponseEntity<Page>
     */
    @Override
    public ResponseEntity<Page> list(
            Pageable pageable,
            String formDesignId,
            String userId,
            String deptId,
            String roleIds,
            String queryCriteriaItems
    ) {

        // Unlike getData, roleIds arrives here as a JSON array string, for example ["r1","r2"],
        // and is parsed into a list.
        List<String> roleList = JSON.parseArray(roleIds, String.class);

        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        PermissionValue permissionValue = FormDesignHelper.getPermissionValue(formDesign, userId, deptId, roleList);
        Page page = null;
        // Chooses the query scope. manageAll or view queries all records with a null user
        // argument. manageDept runs the same query but passes the caller's userId. Any other
        // permission falls back to the self query with userId and deptId. queryCriteriaItems is
        // passed on as the raw JSON string.
        if (permissionValue.isManageAll() || permissionValue.isView()) {
            page = dataProcessInterface.queryAllWithoutWorkflow(pageable, formDesignOptional, queryCriteriaItems, null);
        } else if (permissionValue.isManageDept()) {
            page = dataProcessInterface.queryAllWithoutWorkflow(pageable, formDesignOptional, queryCriteriaItems, userId);
        } else {
            page = dataProcessInterface.querySelfWithoutWorkflow(pageable, formDesignOptional, queryCriteriaItems,userId, deptId);
        }
        return ResponseEntity.ok(page);
    }

    @Override
    public ResponseEntity<Page> draftList(Pageable pageable, String formDesignId, String userId) {
        // A missing design returns a 400 response with no body here, rather than throwing as the
        // other handlers do. The drafts are scoped to the given userId.
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body(null);
        }
        return ResponseEntity.ok(dataProcessInterface.queryDraftList(pageable, formDesignOptional, userId, null));
    }

    /**
     * 保存表单数据
     *
     * @param saveFormDataAO
     */
    @Override
    public ResponseEntity<FormData> save(SaveFormDataAO saveFormDataAO) {
        // Missing designs are rejected before any value is stamped or stored.
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单设计不存在");
        }
        BasicDBObject data = saveFormDataAO.getFormValues();
        // DateUtil.formatDateTime renders the current time as yyyy-MM-dd HH:mm:ss. The same string
        // is written to both the form values and the search values, so the stored copy and the
        // searchable copy carry an identical createTime.
        String createTime = DateUtil.formatDateTime(new Date());
        BasicDBObject searchValues = saveFormDataAO.getSearchValues();
        data.put("createTime", createTime);
        searchValues.put("createTime", createTime);
        FormData formData = new FormData();
        formData.setFormDesign(formDesignOptional.get());
        formData.setId(saveFormDataAO.getId());
        // data and the values set here come from the same getFormValues call, so the stamped
        // createTime and deptNameAll also appear in the returned FormData.
        formData.setFormValues(saveFormDataAO.getFormValues());

        // The operating user's full department name is copied into both value sets, like
        // createTime, before saving. This means getOperationUser must be non-null.
        String deptNameAll = saveFormDataAO.getOperationUser().getDeptNameAll();
        data.put("deptNameAll", deptNameAll);
        searchValues.put("deptNameAll", deptNameAll);
        formNotWorkflowDataService.save(saveFormDataAO);
        // The id is read again after the service save, so any id that is set on saveFormDataAO
        // during saving is the one returned and used for the permission record.
        formData.setId(saveFormDataAO.getId());
        // Records data permissions for the saved record against the operating user's id and
        // department.
        formDesignService.saveNoFlowDataPerm(formDesignOptional.get(), formData, saveFormDataAO.getOperationUser().getUserId(), saveFormDataAO.getOperationUser().getDeptId());
        return ResponseEntity.ok(formData);
    }

    /**
     * 修改表单数据
     *
     * @param saveFormDataAO
     */
    @Override
    public ResponseEntity<FormData> update(SaveFormDataAO saveFormDataAO) {
        // Shares the save service with save, but does not stamp createTime or deptNameAll. A
        // missing design raises a plain RuntimeException here.
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new RuntimeException("表单设计不存在");
        }
        FormDesign formDesign = formDesignOptional.get();
        FormData formData = new FormData();
        formData.setFormDesign(formDesign);
        formData.setId(saveFormDataAO.getId());
        formData.setFormValues(saveFormDataAO.getFormValues());
        formNotWorkflowDataService.save(saveFormDataAO);
        formDesignService.saveNoFlowDataPerm(formDesignOptional.get(), formData, saveFormDataAO.getOperationUser().getUserId(), saveFormDataAO.getOperationUser().getDeptId());
        return ResponseEntity.ok(formData);
    }

    /**
     * 表单内容详情
     *
     * @param id 表单数据id
     * @return ResponseEntity
     */
    @Override
    public ResponseEntity detail(
            String id,
            String formDesignId
    ) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            return ResponseEntity.badRequest().body("找不到表单数据");
        }
        FormDesign formDesign = formDesignOptional.get();
        // The design's flow configs are normalised first, and then the config matching the
        // record's workflowid is selected on the same design object.
        FormDesignHelper.compatibleFlowDesignConfigs(formDesign);

        FormValue formValue = dataProcessInterface.findById(id, formDesign.getTableName());

        if (formValue == null) {
            return ResponseEntity.badRequest().body("找不到业务数据");
        }

        FormDesignHelper.selectFlowConfig(formDesign, formValue.getData().getString("workflowid"), null);

        FormData formData = new FormData();
        String status = formValue.getData().getString("status");

        // Current handler information is attached only while the record's status is "流转中"; any
        // other status leaves it unset.
        if ("流转中".equals(status)) {
            List<CurrentWriteInfo> currentWriteInfoList = workFlowManager.getCurrentFlowInfo(formValue.getId(), formValue.getData().getString("workflowid"));
            formData.setCurrentWriteInfo(currentWriteInfoList);
        }
        formData.setId(formValue.getId());
        formData.setFormDesign(formDesign);
        formData.setFormValues(formValue.getData());
        // The detail view is always returned with read-only permissions for every item, computed
        // for the record's workflowid.
        List<Permission> permissions = formDataService.allReadOnlyPermissions(formDesign,formValue.getData().getString("workflowid"));
        PermissionVO permissionVO = new PermissionVO();
        permissionVO.setItems(permissions);
        formData.setPermission(permissionVO);
        return ResponseEntity.ok(formData);
    }

    /**
     * 得到当前流程节点
     */
    private FlowNode getCurrFlowNode(String wfleveid, List<FlowNode> flowNodes) {
        // Returns null when flowNodes is null or empty. When the list is non-empty, the first node
        // whose id equals wfleveid is returned, and a RuntimeException is thrown when none
        // matches.
        FlowNode currFlowNode = null;
        if (CollUtil.isNotEmpty(flowNodes)) {
            Optional<FlowNode> flowNodeOptional = flowNodes.stream().filter(a -> a.getId().equals(wfleveid)).findFirst();
            if (!flowNodeOptional.isPresent()) throw new RuntimeException("节点未找到");
            currFlowNode = flowNodeOptional.get();
        }
        return currFlowNode;
    }


    /**
     * @param id 业务数据id
     */
    @Override
    public ResponseEntity handleDelete(String id, String formDesignId) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("找不到表单数据");
        }
        FormDesign formDesign = formDesignOptional.get();
        // The full design is logged as JSON before deletion. The delete uses the design so that
        // the row is removed from the design's own table.
        logger.info("获取到的表单数据：{}", JSON.toJSONString(formDesign));
        dataProcessInterface.delete(id, formDesign);
        // The response body is just the deleted id.
        return ResponseEntity.ok(id);
    }


    /**
     * 得到表单的权限
     */
    @Override
    public ResponseEntity getFormPermission(String formDesignId, String userId, String deptId, String roleIds) {
        // roleIds is a JSON array string, as in list. The raw PermissionValue is returned
        // unchanged, so the client sees the same flags that list and downloadExcel branch on.
        List<String> roleList = JSON.parseArray(roleIds, String.class);
        Optional<FormDesign> optionalFormDesign = formDesignService.find(formDesignId);
        if (!optionalFormDesign.isPresent()) {
            throw new FormException("表单未找到");
        }
        return ResponseEntity.ok(FormDesignHelper.getPermissionValue(optionalFormDesign.get(), userId, deptId, roleList));
    }

    /**
     * 表单发布
     */
    @Override
    public ResponseEntity pub(HttpServletRequest request, FormDesign formDesign) {
        log.info("pub接受参数的formDesign：{}", JSON.toJSONString(formDesign));
        try {
            //发布校验资源
            log.info("发布校验资源");
            //未指定挂载资源位置
            if (formDesign.getNavigationPosition() == null || StrUtil.isEmpty(formDesign.getNavigationPosition().getReference())) {
                FormPubVO formPubVO = new FormPubVO();
                formPubVO.setFormDesign(formDesign);
                formPubVO.setUpdateState(0);
                formPubVO.setMsg("挂载资源信息未找到，检查一下是否挂载资源");
                return ResponseEntity.badRequest().body(formPubVO);
            }
            log.info("判断业务数据库是否需要进行库表关联建立");
            // Table changes are computed before the first save. saveOrUpdateTable reads the stored
            // design to compare old items with new ones, so a save first would overwrite that
            // baseline. It may also assign tableName and write sub-table names into formConfig,
            // which the following save then persists.
            if (tableProcessInterface.isNeedTableChange()) {
                saveOrUpdateTable(formDesign);
            }

            formDesignService.save(formDesign);
            // createTime is kept when already present and set only on first publish, whereas
            // updateTime is refreshed on every publish. These and sysId are set after the first
            // save, so the second save is the one that stores them.
            String current = DateUtil.formatDateTime(new Date());
            if (StrUtil.isEmpty(formDesign.getCreateTime())) {
                formDesign.setCreateTime(current);
            }
            formDesign.setUpdateTime(current);
            formDesign.setSysId(sysId);

            //发送无流程表单的资源
            resourceService.sendResourcesWithoutWorkFlow(formDesign);
            // Marks the design as published, so the next publish takes the update path in
            // saveOrUpdateTable instead of creating a new table.
            formDesign.setPublishStatus(true);
            log.info("pub返回给前端的数据：{}", JSON.toJSONString(formDesign));
            formDesignService.save(formDesign);
            // A design with no applicationId is pushed on its own; otherwise the whole application
            // identified by applicationId is pushed.
            if (StrUtil.isEmpty(formDesign.getApplicationId())) {
                pushResourceService.pushIndependentForm(formDesign);
            } else {
                pushResourceService.pushApplication(formDesign.getApplicationId());
            }
            return ResponseEntity.ok(formDesign);
        } catch (Exception e) {
            // On any exception the design is still saved as it stands, keeping changes made before
            // the failure, such as a new table name. The response is 400 with updateState 1.
            formDesignService.save(formDesign);
            e.printStackTrace();
            FormPubVO formPubVO = new FormPubVO();
            formPubVO.setFormDesign(formDesign);
            formPubVO.setUpdateState(1);
            formPubVO.setMsg("表单发布失败了");
            log.info("pub返回给前端的数据：{}", JSON.toJSONString(formDesign));
            return ResponseEntity.badRequest().body(formPubVO);
        }
    }

    //表单发布时对库表进行修改
    private void saveOrUpdateTable(FormDesign formDesign) {
        boolean isNew = true;
        // The publish flag decides between a new table and an update. An unpublished design gets a
        // fresh table name of "form_" followed by 20 random characters.
        if (formDesign.getPublishStatus()) {
            isNew = false;
        } else {
            String tableName = "form_" + RandomUtil.randomString(20);
            formDesign.setTableName(tableName);
        }
        // The raw items in formConfig are round-tripped through JSON to turn the map entries into
        // FormItem objects. The result is a new list, so items added to it later do not alter
        // formConfig.
        List<FormItem> newItems = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class);
        //修改物理表
        FormDesign formDesignOrigin = null;
        List<FormItem> itemsOrigin = null;
        if (!isNew) {
            String formDesignId = formDesign.getId();
            Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);

            // On the update path this assumes the stored design exists, because the Optional is
            // read without a check.
            formDesignOrigin = formDesignOptional.get();
            itemsOrigin = JSONArray.parseArray(JSONObject.toJSONString(formDesignOrigin.getFormConfig().get("items")), FormItem.class);
            log.info("获取原始元素:{}", JSON.toJSONString(itemsOrigin));
        }
        List<TableChange> tableChangeList = productColumns(isNew, formDesign, newItems, itemsOrigin);
        log.info("对比出tableChangeList:{}", JSON.toJSONString(tableChangeList));

        // The whole change list, main table first, goes to the table processor in a single call.
        tableProcessInterface.processDate(tableChangeList);
    }

    /**
     * @param isNew       判断是新建还是更新
     * @param formDesign  新表单
     * @param newItems
     * @param itemsOrigin 老表单
     * @return
     */
    private List<TableChange> productColumns(boolean isNew, FormDesign formDesign, List<FormItem> newItems, List<FormItem> itemsOrigin) {
        String tableName = formDesign.getTableName();
        List<TableChange> returnTableChange = new ArrayList<>();
        List<Column> mainColumn = new ArrayList<>();
        // The main-table change is added to the list first, so index 0 always describes the
        // primary table, and sub-table changes follow it.
        TableChange mainTableChange = new TableChange();
        mainTableChange.setPrimaryTable(true);
        mainTableChange.setTableName(tableName);
        mainTableChange.setColumns(mainColumn);
        returnTableChange.add(mainTableChange);

        //获取布局容器类组件的所有子组件
        newItems.addAll(FormDesignHelper.processtabGroup(newItems).collect(Collectors.toList()));
        if (itemsOrigin != null) {
            itemsOrigin.addAll(FormDesignHelper.processtabGroup(itemsOrigin).collect(Collectors.toList()));
        }
        //判断是新建还是编辑
        if (isNew) {
            //默认增加系统字段
            addDefaultColumn(mainColumn);
            mainTableChange.setOperation("insert");
            for (FormItem formItem : newItems) {
                formDesignController.insertTableChange(formDesign, returnTableChange, mainColumn, formItem);
            }
        } else {
            // On update, the main change starts with no columns, and the controller's
            // updateTableChange fills mainColumn and appends sub-table changes.
            mainTableChange.setOperation("update");
            formDesignController.updateTableChange(formDesign, newItems, itemsOrigin, returnTableChange, mainColumn);
        }
        return returnTableChange;
    }

    /**
     * Appends 13 fixed system columns to every new main table. All of them are strings with sizes
     * given as text, such as id at 24 and DEPT_NAME_ALL at 128, except overallvalue, which is a
     * sized-free json column.
     */
    private void addDefaultColumn(List<Column> mainColumn) {
        Column columnId = new Column();
        columnId.setName("id");
        columnId.setType("string");
        columnId.setSize("24");
        mainColumn.add(columnId);

        Column columnFormDesignId = new Column();
        columnFormDesignId.setName("formdesignid");
        columnFormDesignId.setType("string");
        columnFormDesignId.setSize("24");
        mainColumn.add(columnFormDesignId);

        Column columnSearchValue = new Column();
        columnSearchValue.setName("overallvalue");
        columnSearchValue.setType("json");
        mainColumn.add(columnSearchValue);

        Column columnUserId = new Column();
        columnUserId.setName("userId");
        columnUserId.setType("string");
        columnUserId.setSize("32");
        mainColumn.add(columnUserId);

        Column columnUsername = new Column();
        columnUsername.setName("userName");
        columnUsername.setType("string");
        columnUsername.setSize("50");
        mainColumn.add(columnUsername);

        Column columnDeptId = new Column();
        columnDeptId.setName("deptid");
        columnDeptId.setType("string");
        columnDeptId.setSize("32");
        mainColumn.add(columnDeptId);

        Column columnRoleId = new Column();
        columnRoleId.setName("roleid");
        columnRoleId.setType("string");
        columnRoleId.setSize("32");
        mainColumn.add(columnRoleId);

        Column columnDeptName = new Column();
        columnDeptName.setName("deptname");
        columnDeptName.setType("string");
        columnDeptName.setSize("50");
        mainColumn.add(columnDeptName);

        Column columnStatus = new Column();
        columnStatus.setName("status");
        columnStatus.setType("string");
        columnStatus.setSize("10");
        mainColumn.add(columnStatus);

        Column columnCreateTime = new Column();
        columnCreateTime.setName("createtime");
        columnCreateTime.setType("string");
        columnCreateTime.setSize("20");
        mainColumn.add(columnCreateTime);

        Column columnWorkflowid = new Column();
        columnWorkflowid.setName("workflowid");
        columnWorkflowid.setType("string");
        columnWorkflowid.setSize("32");
        mainColumn.add(columnWorkflowid);

        Column deptNameAll = new Column();
        deptNameAll.setName("DEPT_NAME_ALL");
        deptNameAll.setType("string");
        deptNameAll.setSize("128");
        mainColumn.add(deptNameAll);

        Column endTime = new Column();
        endTime.setName("END_TIME");
        endTime.setType("string");
        endTime.setSize("20");
        mainColumn.add(endTime);
    }

    private void updateTableChange(FormDesign formDesign, List<FormItem> newItems, List<FormItem> itemsOrigin, List<TableChange> returnTableChange, List<Column> mainColumn) {
        String tableName = formDesign.getTableName();
        // The physical table's current column names are read once and used to decide whether each
        // item still needs a column.
        List<String> existColumns = interfaceSqlHelper.getColumnFromDatabase(tableName);
        for (FormItem formItem : newItems) {
            // Layout container items carry no data column and are skipped; their children were
            // already flattened into newItems.
            if (formItem.isLayoutFormField()){
                log.info("{}布局组件跳过", formItem.getFieldName());
                continue;
            }
            // Old and new items are paired by fieldName, and the first match wins.
            Optional<FormItem> existOptional = itemsOrigin.stream().filter(a -> a.getFieldName().equals(formItem.getFieldName())).findFirst();
            //建立顶层组件查询
            if (!existOptional.isPresent()|| !existColumns.contains(formItem.getColumnName())) {
                log.info("组件{}，需要新增", formItem.getFieldName());
                //新增操作
                insertTableChange(formDesign, returnTableChange, mainColumn, formItem);
            } else {
                //为子表类型
                if ("form".equals(formItem.getType())) {
                    log.info("判断组件{},为子组件", formItem.getFieldName());
                    //获取目前表的子表
                    List<FormItem> childrenFormItems = formItem.getChildren();

                    //获取之前表的子表
                    FormItem existFormItem = existOptional.get();
                    List<FormItem> existFormItemChildren = existFormItem.getChildren();

                    TableChange tableChange = new TableChange();
                    tableChange.setOperation("update");
                    tableChange.setTableName(formItem.getTableName());
                    //查询新增字段
                    List<Column> needAddColumns = new ArrayList<>();
                    // The sub-table's live column list is read separately from the main table's
                    // list.
                    List<String> childrenExistColumnList = interfaceSqlHelper.getColumnFromDatabase(formItem.getTableName());

                    for (FormItem childrenFormItem : childrenFormItems) {
                        Optional<FormItem> existChildrenOptional = existFormItemChildren.stream().filter(a -> a.getFieldName().equals(childrenFormItem.getFieldName())).findFirst();
                        if (!existChildrenOptional.isPresent()&& childrenExistColumnList.contains(childrenFormItem.getColumnName())) {
                            Column column = new Column();
                            column.setName(childrenFormItem.getFieldName());
                            column.setFormItemType(childrenFormItem.getType());
                            needAddColumns.add(column);
                        }
                    }
                    // The update change is added even when needAddColumns ends up empty.
                    tableChange.setColumns(needAddColumns);
                    returnTableChange.add(tableChange);
                } else {
                    // An existing plain field keeps its column unchanged; type or size changes are
                    // not turned into column alterations.
                    log.info("组件{}，存在不需要处理", formItem.getFieldName());
                }
            }
        }
    }

    private void insertTableChange(FormDesign formDesign, List<TableChange> returnTableChange, List<Column> mainColumn, FormItem formItem) {
        // Layout items are skipped here as well, so callers may pass every item without filtering.
        if (formItem.isLayoutFormField()){
            log.info("{}布局组件跳过", formItem.getFieldName());
            return;
        }
        if ("form".equals(formItem.getType())) {
            log.info("判断组件{}，为新增子组件", formItem.getFieldName());
            // Each new sub-form gets its own random table name, following the same "form_" plus 20
            // characters pattern as the main table.
            String subTableName = "form_" + RandomUtil.randomString(20);
            //将表名写回formConfig
            List<LinkedHashMap> items = (List<LinkedHashMap>) formDesign.getFormConfig().get("items");
            for (LinkedHashMap l:items) {
                //相同
                if (l.get("fieldName").equals(formItem.getFieldName())) {
                    l.put("tableName",subTableName);
                    log.info("子组件{},表名回写成功:{}", formItem.getFieldName(), subTableName);
                    break;
                }
            }
            // The FormItem copy is also updated, so later steps in the same publish see the
            // sub-table name.
            formItem.setTableName(subTableName);

            TableChange subTableChange = new TableChange();
            subTableChange.setTableName(subTableName);
            List<Column> subColumns = new ArrayList<>();
            subTableChange.setColumns(subColumns);
            subTableChange.setOperation("insert");

            //新增默认字段
            Column columnId = new Column();
            columnId.setName("id");
            columnId.setType("string");
            columnId.setSize("24");
            subColumns.add(columnId);


            // The link column is the sub-form's fieldName with "_id" appended; for example, field
            // "detail" gives "detail_id". Together with id, these are the two fixed columns of
            // every sub-table.
            Column columnForeginId = new Column();
            columnForeginId.setName(formItem.getFieldName() + "_id");
            columnForeginId.setType("string");
            columnForeginId.setSize("24");
            subColumns.add(columnForeginId);

            // Each child becomes a sub-table column with only its fieldName and form item type; no
            // size is set here.
            for (FormItem subFormItem : formItem.getChildren()) {
                Column column = new Column();
                column.setName(subFormItem.getFieldName());
                column.setFormItemType(subFormItem.getType());
                subColumns.add(column);
            }
            //新增子表Change
            returnTableChange.add(subTableChange);
        } else {
            log.info("判断组件{}，为新增普通组件", formItem.getFieldName());
            // A plain field becomes a column on the main table, carrying the field's name and
            // type.
            Column column = new Column();
            column.setName(formItem.getFieldName());
            column.setFormItemType(formItem.getType());
            mainColumn.add(column);
        }
    }


    /**
     * 导出excel
     */
    @Override
    public ResponseEntity downloadExcel(ExcelParamAO excelParamAO) throws Exception {
        // At least one export column is required before any query runs.
        if (CollUtil.isEmpty(excelParamAO.getColumns())){
            throw new FormException("导出列不可为空");
        }
        // A single page of Integer.MAX_VALUE rows fetches every matching record in one query.
        PageRequest pageable = PageRequest.of(0, Integer.MAX_VALUE);
        Optional<FormDesign> formDesignOptional = formDesignService.find(excelParamAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        // Here the roles come from the request body as a list, so no JSON parsing is needed.
        PermissionValue permissionValue = FormDesignHelper.getPermissionValue(formDesign, excelParamAO.getUserId(), excelParamAO.getDeptId(), excelParamAO.getRoleIds());
        Page page = null;
        // Same scope rules as list, using the search query variants. The criteria list is
        // serialised back to a JSON string, and the self variant takes userId and deptId before
        // the criteria.
        if (permissionValue.isManageAll() || permissionValue.isView()) {
            page = dataProcessInterface.querySearchAllWithoutWorkflow(pageable, formDesignOptional, JSON.toJSONString(excelParamAO.getQueryCriteriaItems()), null);
        } else if (permissionValue.isManageDept()) {
            page = dataProcessInterface.querySearchAllWithoutWorkflow(pageable, formDesignOptional, JSON.toJSONString(excelParamAO.getQueryCriteriaItems()), excelParamAO.getUserId());
        } else {
            page = dataProcessInterface.querySearchSelfWithoutWorkflow(pageable, formDesignOptional, excelParamAO.getUserId(), excelParamAO.getDeptId(), JSON.toJSONString(excelParamAO.getQueryCriteriaItems()));
        }

        // The builder receives the requested columns and the page's records.
        ExcelFileBuilder build = new ExcelFileBuilder(excelParamAO.getColumns(), page.getContent());

        XSSFWorkbook data = build.parse();
        // The workbook is written to memory and closed before the bytes are returned, so no file
        // is left on disk.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        data.write(byteArrayOutputStream);
        data.close();

        // The download is named after the design title plus ".xlsx", URL-encoded in UTF-8 so that
        // non-ASCII titles survive the header; URLEncoder also turns spaces into "+". For example,
        // a title of Sales gives Sales.xlsx.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_TYPE, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=" +  URLEncoder.encode(formDesignOptional.get().getTitle()+".xlsx", "UTF-8"))
                .body(byteArrayOutputStream.toByteArray());
    }
}
