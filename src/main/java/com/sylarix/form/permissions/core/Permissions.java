/*
 * Assembles the final permission list for a form opening. Each page-specific method resolves the
 * flow node and form items for its page, wraps them in a PermissionContext and calls
 * getPermission. getPermission gathers a white list from three collectors and a black list from
 * eight filters. Black-list entries win: any white entry whose name appears in the black list is
 * dropped before the two lists are joined. The done-work path also queries the workflow log tables
 * to find the node a work item belongs to.
 */
package com.sylarix.form.permissions.core;

import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.collectors.FlowButtonPermissionCollector;
import com.sylarix.form.permissions.collectors.FormItemPermissionCollector;
import com.sylarix.form.permissions.collectors.OpenButtonPermissionCollector;
import com.sylarix.form.permissions.collectors.PermissionCollector;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;
import com.sylarix.form.permissions.filters.FinishWorkPermissionFilter;
import com.sylarix.form.permissions.filters.PermissionFilter;
import com.sylarix.form.permissions.filters.PrintPermissionFilter;
import com.sylarix.form.permissions.filters.RegainFlowPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackRecordPermissionFilter;
import com.sylarix.form.permissions.filters.SendBackToDraftPermissionFilter;
import com.sylarix.form.permissions.filters.SuspendFlowPermissionFilter;
import com.sylarix.form.permissions.filters.TakeBackPermissionFilter;
import com.sylarix.formflow.manager.WorkFlowManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description:程序的入口，用来获初始权限和非初始权限
 */
@Component
public class Permissions {

  private static final Logger log = LoggerFactory.getLogger(Permissions.class);

  /**
   * The three collectors feed getWhitePermissions and the eight filters below feed
   * getBlackPermissions. A new collector or filter has no effect until it is also listed in the
   * matching method.
   */
  private final FlowButtonPermissionCollector flowButtonPermissionCollector;
  private final FormItemPermissionCollector formItemPermissionCollector;
  private final OpenButtonPermissionCollector openButtonPermissionCollector;
  private final FinishWorkPermissionFilter finishWorkPermissionFilter;
  private final PrintPermissionFilter  printPermissionFilter;
  private final RegainFlowPermissionFilter regainFlowPermissionFilter;
  private final SendBackPermissionFilter sendBackPermissionFilter;
  private final SendBackRecordPermissionFilter sendBackRecordPermissionFilter;
  private final SendBackToDraftPermissionFilter sendBackToDraftPermissionFilter;
  private final SuspendFlowPermissionFilter suspendFlowPermissionFilter;
  private final TakeBackPermissionFilter takeBackPermissionFilter;
  /**
   * Used only by getCurrFlowNodeId to run the node lookup query.
   */
  private final WorkFlowManager workFlowManager;
  
  public Permissions(final FlowButtonPermissionCollector flowButtonPermissionCollector,
      final FormItemPermissionCollector formItemPermissionCollector,
      final OpenButtonPermissionCollector openButtonPermissionCollector,
      final FinishWorkPermissionFilter finishWorkPermissionFilter,
      final PrintPermissionFilter printPermissionFilter,
      final RegainFlowPermissionFilter regainFlowPermissionFilter,
      final SendBackPermissionFilter sendBackPermissionFilter,
      final SendBackRecordPermissionFilter sendBackRecordPermissionFilter,
      final SendBackToDraftPermissionFilter sendBackToDraftPermissionFilter,
      final SuspendFlowPermissionFilter suspendFlowPermissionFilter,
      final TakeBackPermissionFilter takeBackPermissionFilter, WorkFlowManager workFlowManager){
    this.flowButtonPermissionCollector = flowButtonPermissionCollector;
    this.formItemPermissionCollector = formItemPermissionCollector;
    this.openButtonPermissionCollector = openButtonPermissionCollector;
    this.finishWorkPermissionFilter = finishWorkPermissionFilter;
    this.printPermissionFilter = printPermissionFilter;
    this.regainFlowPermissionFilter = regainFlowPermissionFilter;
    this.sendBackPermissionFilter = sendBackPermissionFilter;
    this.sendBackRecordPermissionFilter = sendBackRecordPermissionFilter;
    this.sendBackToDraftPermissionFilter = sendBackToDraftPermissionFilter;
    this.suspendFlowPermissionFilter = suspendFlowPermissionFilter;
    this.takeBackPermissionFilter = takeBackPermissionFilter;
    this.workFlowManager = workFlowManager;
  }

  /**白名单*/
  public List<Permission> getWhitePermissions(final PermissionContext context) {
    // Concatenates results in a fixed order: flow buttons, open buttons, then form items.
    // Duplicate names across collectors are kept at this stage.
    return Lists.<PermissionCollector>newArrayList(flowButtonPermissionCollector, openButtonPermissionCollector, formItemPermissionCollector).stream()
        .flatMap(permissionCollector -> permissionCollector.collect(context).stream())
        .collect(Collectors.toList());
  }

  /**黑名单*/
  public List<Permission> getBlackPermissions(final PermissionContext context) {
    // Each filter's returned permissions are simply concatenated in the listed order.
    return Lists.<PermissionFilter>newArrayList(finishWorkPermissionFilter, printPermissionFilter,
        regainFlowPermissionFilter, sendBackPermissionFilter,
        sendBackRecordPermissionFilter, sendBackToDraftPermissionFilter,
        suspendFlowPermissionFilter, takeBackPermissionFilter).stream()
        .flatMap(permissionFilter -> permissionFilter.filter(context).stream())
        .collect(Collectors.toList());
  }

  /**获取权限(包括白名单和黑名单)*/
  public List<Permission> getPermission(final PermissionContext context) {
    List<Permission> blackPermissionList = getBlackPermissions(context);
    List<String> blackNameList = blackPermissionList.stream()
        .map(Permission::getName)
        .collect(Collectors.toList());
    // White entries are matched by name only, so a black entry for print removes every white print
    // entry whatever its flags. For example, white [print visible, save visible] and black [print
    // hidden] give [save visible, print hidden].
    List<Permission> whitePermissionList = getWhitePermissions(context);
    whitePermissionList = whitePermissionList.stream()
        .filter(permission -> !blackNameList.contains(permission.getName()))
        .collect(Collectors.toList());
    // White entries come first, then black ones. distinct drops only entries that Permission's
    // equals treats as equal.
    List<Permission> permissionList = Stream.of(whitePermissionList, blackPermissionList)
        .flatMap(Collection::stream)
        .distinct()
        .collect(Collectors.toList());
    log.info("表单项与按钮权限："+permissionList);
    return permissionList;
}

  /**初始启动时的权限*/
  public List<Permission> getInitPermissions(final FormDesign formDesign,final String userId) {
    FlowConfig currFlowConfig = FormDesignCoverter.covertBSONToFlowConfig(formDesign);
    FlowNode draftFlowNode = FormDesignHelper.getDraftFlowNode(currFlowConfig);
    List<FormItem> formItemList = FormDesignHelper.getFormItemList(formDesign);
    // No form data or work item exists at start, so both are null. This works because the
    // form-item collector reads formData only on query pages. The draft page type makes the
    // flow-button collector add default save and submit.
    PermissionContext permissionContext = new PermissionContext(formDesign,null,null,userId,PageType.DRAFT,draftFlowNode,formItemList);
    return getPermission(permissionContext);
  }

  /**草稿页面的权限控制*/
  public List<Permission> getDraftPermissions(final FormDesign formDesign,BasicDBObject formData,final String userId) {
    FlowConfig currFlowConfig = FormDesignCoverter.covertBSONToFlowConfig(formDesign);
    FlowNode draftFlowNode = FormDesignHelper.getDraftFlowNode(currFlowConfig);
    List<FormItem> formItemList = FormDesignHelper.getFormItemList(formDesign);
    // Same as the initial case, but with the saved form data attached.
    PermissionContext permissionContext = new PermissionContext(formDesign,formData,null,userId,PageType.DRAFT,draftFlowNode,formItemList);
    return getPermission(permissionContext);
  }

  /**待办页面的权限控制*/
  public List<Permission> getWaitDoPermissions(final FormDesign formDesign,BasicDBObject formData,final FlowNode currFlowNode,
      final String workItemId,final String userId) {
    List<FormItem> formItemList = FormDesignHelper.getFormItemList(formDesign);
    // The caller supplies the current node directly, so no flow config conversion or node lookup
    // happens here.
    PermissionContext permissionContext = new PermissionContext(formDesign,formData,workItemId,userId,PageType.WAIT_DO,currFlowNode,formItemList);
    return getPermission(permissionContext);
  }

  /**已办页面的权限控制*/
  public List<Permission> getDoneWorkPermissions(final FormDesign formDesign,BasicDBObject formData,final String workItemId,final String userId) {
    FlowConfig currFlowConfig = FormDesignCoverter.covertBSONToFlowConfig(formDesign);
    // The node id comes from the workflow log via the work item. If the flow config yields no node
    // for it, the method throws a RuntimeException instead of returning permissions.
    Optional<FlowNode> currentFlowNodeOpt = FormDesignHelper.getCurrentFlowNode(currFlowConfig,getCurrFlowNodeId(workItemId));
    if(!currentFlowNodeOpt.isPresent()){
      throw new RuntimeException("没有找到当前流程节点信息");
    }
    List<FormItem> formItemList = FormDesignHelper.getFormItemList(formDesign);
    // The done-work page type makes every form item read-only and limits flow buttons to print.
    PermissionContext permissionContext = new PermissionContext(formDesign,formData,workItemId,userId,PageType.DONE_WORK,currentFlowNodeOpt.get(),formItemList);
    return getPermission(permissionContext);
  }

  /**查询页面的权限控制*/
  public List<Permission> getQueryPermissions(final FormDesign formDesign,BasicDBObject formData,final String userId) {
    FlowConfig currFlowConfig = FormDesignCoverter.covertBSONToFlowConfig(formDesign);
    FlowNode draftFlowNode = FormDesignHelper.getDraftFlowNode(currFlowConfig);
    List<FormItem> formItemList = FormDesignHelper.getFormItemList(formDesign);
    // Query pages are evaluated against the draft node, so its field map supplies the hidden
    // flags. Read-only comes from the suspend and owner check in the form-item collector.
    PermissionContext permissionContext = new PermissionContext(formDesign,formData,null,userId,PageType.QUERY,draftFlowNode,formItemList);
    return getPermission(permissionContext);
  }

  /**根据工作项id获取当前流程节点的id*/
  public String getCurrFlowNodeId(final String workItemId) {
    /**flow_read与flow_wflog通过logid关联，从日志表中获取流程节点ID*/
    /**单引号转义，防止拼接进SQL时被注入*/
    if (workItemId != null && workItemId.indexOf('\\') >= 0) {
      // Any id containing a backslash returns null without running a query.
      return null;
    }
    // Each single quote is doubled so it reads as a literal quote inside the quoted SQL string;
    // for example, ab'c becomes ab''c.
    String safeWorkItemId = workItemId == null ? null : workItemId.replace("'", "''");
    // The work item id is matched against flow_read.id, and the joined flow_wflog row supplies
    // wflevelid, which is returned as the flow node id.
    String getFlowNodeSql = "select wl.wflevelid  from flow_read r  join flow_wflog wl on r.logid = wl.logid where r.id =  '"
        + safeWorkItemId + "'";
    List<Map<String, String>> list = workFlowManager.getDataBySql(getFlowNodeSql);
    if (list != null && !list.isEmpty()) {
      // Only the first row is used. A null or empty result gives null.
      return list.get(0).get("wflevelid");
    }
    return null;
  }

}
