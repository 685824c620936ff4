package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.FormPubVO;
import com.sylarix.bff.apis.FormDesignApis;
import com.sylarix.bff.intellisenseformtools.services.IntellisenseFormToolsService;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.PrintTemplate;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.data.ao.RenameFormDesignAO;
import com.sylarix.formflow.manager.FlowDesignManager;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.helper.PushResourceService;
import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.TableChange;
import com.sylarix.interfaces.TableProcessInterface;
import com.sylarix.workflow.UiasResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class FormDesignController implements FormDesignApis {
    private static final Logger log = LoggerFactory.getLogger(FormDesignController.class);

    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private FlowDesignManager flowDesignManager;
    @Autowired
    private ResourceService resourceService;
    @Resource
    private TableProcessInterface tableProcessInterface;

    @Resource
    private PushResourceService pushResourceService;
    @Autowired
    @Lazy
    private InterfaceSqlHelper interfaceSqlHelper;
    @Autowired
    private IntellisenseFormToolsService intellisenseFormToolsService;
    /**
     * System id from configuration, stamped onto every design that save and pub handle.
     */
    @Value("${configs.systemId}")
    private String sysId;

    @Value("${sso.cookieName}")
    private String cookieName;

    /**
     * Stamps create and update time with the same formatted timestamp and forces the design to
     * unpublished, so a later pub treats it as a new form and creates its tables.
     */
    @Override
    public ResponseEntity<FormDesign> save(FormDesign formDesign) {
        String current = DateUtil.formatDateTime(new Date());
        formDesign.setCreateTime(current);
        formDesign.setUpdateTime(current);
        formDesign.setSysId(sysId);
        formDesign.setPublishStatus(false);

        formDesignService.save(formDesign);

        return ResponseEntity.ok(formDesign);
    }

    /**
     * Returns 400 with updateState 0 when no mount reference is set, 400 with updateState 1 when
     * any later step throws, and 200 with the published design otherwise.
     */
    @Override
    public ResponseEntity pub(HttpServletRequest request, FormDesign formDesign) {
        log.info("pub接受参数的formDesign：{}", JSON.toJSONString(formDesign));

        try {
            log.info("发布校验资源");
            if (formDesign.getNavigationPosition() == null ||
                    StrUtil.isEmpty(formDesign.getNavigationPosition().getReference())) {
                FormPubVO formPubVO = new FormPubVO();
                formPubVO.setFormDesign(formDesign);
                formPubVO.setUpdateState(0);
                formPubVO.setMsg("挂载资源信息未找到，检查一下是否挂载资源");
                return ResponseEntity.badRequest().body(formPubVO);
            }

            log.info("判断业务数据库是否需要进行库表关联建立");
            // Runs before the first save because saveOrUpdateTable reads the stored version by id
            // to compare old items against new ones, and writes generated table names into the
            // design so that this save persists them.
            if (tableProcessInterface.isNeedTableChange()) {
                saveOrUpdateTable(formDesign);
            }
            formDesignService.save(formDesign);

            String current = DateUtil.formatDateTime(new Date());

            // Create time is only filled when missing, so republishing keeps the first timestamp
            // while the update time moves on.
            if (StrUtil.isEmpty(formDesign.getCreateTime())) {
                formDesign.setCreateTime(current);
            }

            formDesign.setUpdateTime(current);

            formDesign.setSysId(sysId);

            //默认不携带
            String ssoid = null;
            // The flow manager receives a null ssoid on every call from here.
            this.flowPubHandller(formDesign, ssoid);

            resourceService.sendResources(formDesign);

            // The flag becomes true only after tables, flows and resources have all succeeded, and
            // the save below persists it; the next pub then takes the update path in
            // saveOrUpdateTable.
            formDesign.setPublishStatus(true);

            log.info("pub返回给前端的数据：{}", JSON.toJSONString(formDesign));

            formDesignService.save(formDesign);


            // A design without an application id is pushed as a standalone form; otherwise the
            // whole application is pushed by its id.
            if (StrUtil.isEmpty(formDesign.getApplicationId())) {
                pushResourceService.pushIndependentForm(formDesign);
            } else {
                pushResourceService.pushApplication(formDesign.getApplicationId());
            }

            return ResponseEntity.ok(formDesign);

        } catch (Exception e) {

            // Persists the design in whatever state it reached before the failure, including any
            // generated table names or new flow ids already written into it.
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


    /**
     * Converts the design's raw flow configs into FlowConfig objects and writes results back by
     * position, so index i must point to the same flow in both lists. Any exception stops the loop
     * and bubbles up to pub's catch block, leaving later configs unprocessed.
     */
    private void flowPubHandller(FormDesign formDesign, String ssoid) throws Exception {
        List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);
        for (int i = 0; i < flowConfigs.size(); i++) {
            FlowConfig flowConfig = flowConfigs.get(i);
            String flowId = flowConfig.getId();
            log.info("从表单配置中获取到已经发布的flowId = {}", flowId);

            log.info("开始创建或者更新流程配置");

            // A config without an id has never been published, so a new workflow is created first;
            // an empty id returned from that call counts as failure and aborts the publication.
            if (StrUtil.isEmpty(flowId)) {
                log.info("判断流程id不存在，进行发布操作");
                log.info("新流程发布，开始");
                flowId = flowDesignManager.saveNewWorkFlow(formDesign, flowConfig, ssoid);
                if (StrUtil.isEmpty(flowId)) {
                    log.error("新流程发布，发布失败");
                    throw new Exception("流程发布失败");
                }
                log.info("新流程发布，发布成功，flowid：" + flowId);
                // The id goes into the raw map, which is saved with the design, and into the
                // FlowConfig object, which saveOrUpdate uses next; on the following publish the id
                // is present and creation is skipped.
                formDesign.getFlowConfigs().get(i).put("id", flowId);
                flowConfig.setId(flowId);
                log.info("新流程发布，发布成功，保存流程id入库");
            }

            log.info("流程信息推送开始，flowid：" + flowConfig.getId());
            flowConfig.setTodoUrl("/intellisense-form/" + formDesign.getId() + "/todo");
            formDesign.getFlowConfigs().get(i).put("todoUrl", flowConfig.getTodoUrl());
            flowDesignManager.saveOrUpdate(formDesign, flowConfig, ssoid);
            log.info("流程信息推送结束，flowid：" + flowConfig.getId());
        }
    }

    /**
     * Only the update time is refreshed; create time, system id and publish status are saved
     * exactly as the caller sent them.
     */
    @Override
    public ResponseEntity<FormDesign> update(FormDesign formDesign) {
        String current = DateUtil.formatDateTime(new Date());

        formDesign.setUpdateTime(current);

        formDesignService.save(formDesign);

        return ResponseEntity.ok(formDesign);
    }

    @Override
    public ResponseEntity<FormDesign> get(String formDesignId) {

        Optional<FormDesign> formDesign = formDesignService.find(formDesignId);


        if (formDesign.isPresent()) {
            return ResponseEntity.ok(formDesign.get());
        }

        return ResponseEntity.notFound().build();
    }

    /**
     * Returns the caller's designs that have no application id, with the bulky config, flow,
     * navigation and viewer fields nulled on the returned objects to keep the response small;
     * nothing is saved afterwards here.
     */
    @Override
    public ResponseEntity list(String userId) {

        Iterable<FormDesign> list = formDesignService.findByCreateUserIdAndApplicationIdNotExists(userId);

        if (CollUtil.isNotEmpty(list)) {
            list.forEach(formDesign -> {
                formDesign.setFlowConfigs(null);
                formDesign.setFlowConfig(null);
                formDesign.setFormConfig(null);
                formDesign.setNavigationPosition(null);
                formDesign.setViewers(null);
            });
        }

        return ResponseEntity.ok(list);
    }

    @Override
    public ResponseEntity getByApplicationId(String applicationId) {
        Iterable<FormDesign> list = formDesignService.findByApplicationId(applicationId);
        return ResponseEntity.ok(list);
    }

    /**
     * A missing design yields 400 with a text body here, whereas getFields throws FormException
     * for the same case.
     */
    @Override
    public ResponseEntity getItems(String formDesignId) {
        Optional<FormDesign> formDesign = formDesignService.find(formDesignId);

        if (!formDesign.isPresent()) {

            return ResponseEntity.badRequest().body("表单未找到");
        }

        return ResponseEntity.ok(formDesign.get().getFormItemsObject());
    }

    /**
     * Removal is delegated entirely, and the response is 204 whatever that call finds.
     */
    @Override
    public ResponseEntity handleDeleteById(String formDesignId) {

        intellisenseFormToolsService.removeForm(formDesignId);

        return ResponseEntity.noContent().build();
    }

    @Override
    public ResponseEntity getFields(String formDesignId) {
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();

        return ResponseEntity.ok(formDesign.getFormItems());
    }

    /**
     * The linked resource is renamed only when a resource id is supplied; the form design itself
     * is renamed either way.
     */
    @Override
    public ResponseEntity rename(RenameFormDesignAO renameFormDesignAO){

        if(StrUtil.isNotEmpty(renameFormDesignAO.getResourceId())){
            UiasResource uiasResource = new UiasResource();
            uiasResource.setName(renameFormDesignAO.getNewName());
            uiasResource.setResourceId(renameFormDesignAO.getResourceId());

            resourceService.updateResource(uiasResource);
        }

        formDesignService.rename(renameFormDesignAO.getFormDesignId(), renameFormDesignAO.getNewName());


        return ResponseEntity.noContent().build();
    }

    @Override
    public ResponseEntity<PrintTemplate> uploadPrintTemplate(MultipartFile file) {
        return null;
    }





    /**
     * A design already published keeps its table and gets an update; an unpublished one receives a
     * fresh name made of form_ plus 20 random characters and gets an insert.
     */
    private void saveOrUpdateTable(FormDesign formDesign) {
        boolean isNew = true;
        if (formDesign.getPublishStatus()) {
            isNew = false;
        } else {
            //新增的获取表明
            String tableName = "form_" + RandomUtil.randomString(20);

            formDesign.setTableName(tableName);
        }

        // Items are turned into FormItem objects by serialising the raw items entry to JSON and
        // parsing it back, so changing these objects does not touch formConfig; that is why
        // insertTableChange writes the sub-table names into the raw maps as well.
        List<FormItem> newItems = JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class);
        FormDesign formDesignOrigin = null;
        List<FormItem> itemsOrigin = null;
        if (!isNew) {
            String formDesignId = formDesign.getId();
            // Reads the version stored before this publish, which pub has not yet overwritten, as
            // the baseline for comparison.
            Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);

            formDesignOrigin = formDesignOptional.get();
            itemsOrigin = JSONArray.parseArray(JSONObject.toJSONString(formDesignOrigin.getFormConfig().get("items")), FormItem.class);

            log.info("获取原始元素:{}", JSON.toJSONString(itemsOrigin));

        }

        List<TableChange> tableChangeList = productColumns(isNew, formDesign, newItems, itemsOrigin);

        log.info("对比出tableChangeList:{}", JSON.toJSONString(tableChangeList));
        // Hands the whole list, main table first, to the table processor to apply.
        tableProcessInterface.processDate(tableChangeList);
    }


    /**
     * Builds the list of table changes, with the main-table change always first and any sub-table
     * changes after it. New forms get every default column plus a column per item; published forms
     * only get what is missing from the database.
     */
    public List<TableChange> productColumns(boolean isNew, FormDesign formDesign, List<FormItem> newItems, List<FormItem> itemsOrigin) {
        String tableName = formDesign.getTableName();
        List<TableChange> returnTableChange = new ArrayList<>();
        List<Column> mainColumn = new ArrayList<>();
        TableChange mainTableChange = new TableChange();
        mainTableChange.setPrimaryTable(true);
        mainTableChange.setTableName(tableName);
        mainTableChange.setColumns(mainColumn);
        returnTableChange.add(mainTableChange);

        // Appends whatever processtabGroup yields for the list to the same list, so those items go
        // through the same column logic as top-level ones; this must happen before the insert or
        // update branch below.
        newItems.addAll((Collection) FormDesignHelper.processtabGroup(newItems).collect(Collectors.toList()));

        if (itemsOrigin != null) {
            // The stored items are extended the same way, so the fieldName lookup in
            // updateTableChange can match items of either kind.
            itemsOrigin.addAll((Collection) FormDesignHelper.processtabGroup(itemsOrigin).collect(Collectors.toList()));
        }

        if (isNew) {
            addDefaultColumn(mainColumn);
            mainTableChange.setOperation("insert");
            for (FormItem formItem : newItems) {
                insertTableChange(formDesign, returnTableChange, mainColumn, formItem);
            }
        } else {
            mainTableChange.setOperation("update");
            updateTableChange(formDesign, newItems, itemsOrigin, returnTableChange, mainColumn);

        }

        return returnTableChange;
    }


    /**
     * Yields a single workflowid column, a 32-length string like the one in the default set.
     */
    private void addDefaultUpdateColumn(List<Column> mainColumn) {

        Column columnWorkflowid = new Column();
        columnWorkflowid.setName("workflowid");
        columnWorkflowid.setSize("32");
        columnWorkflowid.setType("string");
        mainColumn.add(columnWorkflowid);
    }

    /**
     * Adds the twelve fixed columns every new main table starts with, ahead of any item columns;
     * sizes are passed as strings and names keep their mixed case as written.
     */
    public void addDefaultColumn(List<Column> mainColumn) {
        //默认的字段
        // 1，id字段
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

        // 2，搜索字段

        Column columnSearchValue = new Column();
        // The search column is typed json and, unlike the other defaults, gets no size.
        columnSearchValue.setName("overallvalue");
        columnSearchValue.setType("json");

        mainColumn.add(columnSearchValue);

        // 3、系统相关字段（userid,deptid、status、createtime，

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

    /**
     * Compares new items against both the stored items and the live column list of the main table,
     * and adds a change only for what is missing. Subform items with an existing table always get
     * an update change for their missing child columns.
     */
    public void updateTableChange(FormDesign formDesign, List<FormItem> newItems, List<FormItem> itemsOrigin, List<TableChange> returnTableChange, List<Column> mainColumn) {
        String tableName = formDesign.getTableName();
        //获取原始字段
        List<String> existColumns = interfaceSqlHelper.getColumnFromDatabase(tableName);

        //新组件循环
        for (FormItem formItem : newItems) {
            if (formItem.isLayoutFormField()) {
                log.info("{}布局组件跳过", formItem.getFieldName());
                continue;
            }

            //获取原始组件
            Optional<FormItem> existOptional = itemsOrigin.stream().filter(originItem -> {
                return originItem.getFieldName().equals(formItem.getFieldName());
            }).findFirst();

            // All three conditions must hold to skip: a field known in the old config whose column
            // is missing from the database is added again, and subforms never take this branch.
            if (existOptional.isPresent() && existColumns.contains(formItem.getColumnName())
                    && !formItem.isSubform()) {
                //存在不需要处理
                log.info("组件{}，存在不需要处理", formItem.getFieldName());
            } else

            {
                // A subform that already has a table is altered here, while a subform without a
                // table name falls through to insertTableChange, which creates its table.
                if (formItem.isSubform() && !StringUtils.isEmpty(formItem.getTableName())) {

                    List<FormItem> childrenFormItems = formItem.getChildren();

                    TableChange tableChange = new TableChange();
                    tableChange.setOperation("update");
                    tableChange.setTableName(formItem.getTableName());


                    List<Column> needAddColumns = new ArrayList<>();
                    //获取子表存在的组件
                    List<String> childrenExistColumnList = interfaceSqlHelper.getColumnFromDatabase(formItem.getTableName());


                    for (FormItem childrenFormItem : childrenFormItems) {
                        //子组件，不存在就增加
                        if (!childrenExistColumnList.contains(childrenFormItem.getFieldName().toUpperCase(Locale.ROOT))) {

                            Column column = new Column();
                            column.setName(childrenFormItem.getFieldName());
                            // Only the form item type is set; unlike the default columns, no
                            // column type or size is given.
                            column.setFormItemType(childrenFormItem.getType());

                            needAddColumns.add(column);
                        }
                    }

                    // The update change is added even when no child column is missing, in which
                    // case its column list is empty.
                    tableChange.setColumns(needAddColumns);

                    returnTableChange.add(tableChange);


                } else {
                    insertTableChange(formDesign, returnTableChange, mainColumn, formItem);
                }

            }
        }
    }

    /**
     * Layout items are skipped, non-subform items with children add nothing themselves, plain
     * items add one column to the main table, and subforms add a separate insert change for a new
     * sub-table.
     */
    public void insertTableChange(FormDesign formDesign, List<TableChange> returnTableChange, List<Column> mainColumn, FormItem formItem) {
        if (formItem.isLayoutFormField()) {
            log.info("{}布局组件跳过", formItem.getFieldName());
            return;
        }

        if (!formItem.isSubform()) {

            if (formItem.getChildren() != null && !formItem.getChildren().isEmpty()) {
                return;
            }

            //判断为新增普通组件
            log.info("判断组件{}，为新增普通组件", formItem.getFieldName());

            Column column = new Column();
            column.setName(formItem.getFieldName());
            column.setFormItemType(formItem.getType());

            mainColumn.add(column);


        } else {
            //判断为新增子组件
            log.info("判断组件{}，为新增子组件", formItem.getFieldName());

            //获取子表表名
            String subTableName = null;
            // A subform without a table name gets a generated one of the same form_ plus 20 random
            // characters shape as a main table.
            if (StringUtils.isEmpty(formItem.getTableName())) {
                subTableName = "form_" + RandomUtil.randomString(20);

                //回写子表表名
                List<LinkedHashMap> items = (List<LinkedHashMap>) formDesign.getFormConfig().get("items");

                for (LinkedHashMap item : items) {
                    if (item.get("fieldName").equals(formItem.getFieldName())) {
                        item.put("tableName", subTableName);
                        log.info("子组件{},表名回写成功:{}", formItem.getFieldName(), subTableName);
                        break;
                    }
                }

                // Also set on the parsed item, keeping it consistent with the raw map for the rest
                // of this run.
                formItem.setTableName(subTableName);
            } else {

                subTableName = formItem.getTableName();
            }

            TableChange subTableChange = new TableChange();
            subTableChange.setTableName(subTableName);

            List<Column> subColumns = new ArrayList<>();
            subTableChange.setColumns(subColumns);
            subTableChange.setOperation("insert");

            //id
            Column columnId = new Column();
            columnId.setName("id");
            columnId.setSize("24");
            columnId.setType("string");
            subColumns.add(columnId);
            //外键
            Column columnForeginId = new Column();
            // The link column is named after the subform field, e.g. field details gives
            // details_id, sized like the main table's id.
            columnForeginId.setName(formItem.getFieldName() + "_id");
            columnForeginId.setSize("24");
            columnForeginId.setType("string");
            subColumns.add(columnForeginId);

            for (FormItem subFormItem : formItem.getChildren()) {

                // Subforms nested inside a subform get no column and no table of their own.
                if (subFormItem.isSubform()) {
                    // 不处理子表单内部的子表单。

                    continue;
                }

                Column column = new Column();
                column.setName(subFormItem.getFieldName());
                column.setFormItemType(subFormItem.getType());
                subColumns.add(column);
            }


            // Added after the main-table change that productColumns placed first, so the main
            // table stays at the head of the list.
            returnTableChange.add(subTableChange);
        }


    }
}
