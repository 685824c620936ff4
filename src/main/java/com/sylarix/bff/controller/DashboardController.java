/*
 * REST endpoints for dashboards that create, update, fetch, delete, rename and publish them, and
 * compute chart data. Most calls go straight to DashboardService. Deletion goes through
 * IntellisenseFormToolsService, and renaming also updates a resource record through
 * ResourceService. For chart data, the request is validated first, then its null-valued filter
 * items are dropped, and only then is it passed to the service.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.sylarix.bff.intellisenseformtools.services.IntellisenseFormToolsService;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.FieldFormItem;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.ao.RenameDashboardAO;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.vo.ChartVO;
import com.sylarix.workflow.UiasResource;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/dashboard")
@Api(tags = "仪表盘功能")
public class DashboardController {

  private static final Logger log = LoggerFactory.getLogger(DashboardController.class);
  @Autowired
  private DashboardService dashboardService;
  
  @Autowired
  private ResourceService resourceService;
  
  @Autowired
  private IntellisenseFormToolsService intellisenseFormToolsService;
  
  @PostMapping
  @ApiOperation(value = "新建仪表盘")
  public ResponseEntity<Dashboard> save(@RequestBody Dashboard dashboard) {
    dashboardService.save(dashboard);
    // The response echoes the request body after the service call, so it holds whatever the
    // service may have set on that same object.
    return ResponseEntity.ok(dashboard);
  }

  @PutMapping("/{dashboardId}")
  @ApiOperation(value = "更新仪表盘")
  public ResponseEntity<Dashboard> update(@RequestBody Dashboard dashboard) {
    // Only the body reaches the service; the dashboardId path segment is not bound here.
    dashboardService.update(dashboard);
    return ResponseEntity.ok(dashboard);
  }

  @GetMapping("/{dashboardId}")
  @ApiOperation(value = "获取仪表盘信息")
  public ResponseEntity<Dashboard> get(@PathVariable String dashboardId) {
    Dashboard dashboard = dashboardService.getById(dashboardId);
    return ResponseEntity.ok(dashboard);
  }
  
  @DeleteMapping("/{dashboardId}")
  @ApiOperation(value = "删除仪表盘信息")
  public ResponseEntity deleteById(@PathVariable String dashboardId) {
    intellisenseFormToolsService.removeDashboard(dashboardId);
    // The body of the response is just the id that was passed in.
    return ResponseEntity.ok(dashboardId);
  }

  @PutMapping("/retitle")
  @ApiOperation(value = "仪表盘标题重命名")
  public ResponseEntity retitle(@RequestBody RenameDashboardAO renameDashboardAO) {
    //更新资源中的name字段
    if (StrUtil.isNotEmpty(renameDashboardAO.getResourceId())) {
      UiasResource uiasResource = new UiasResource();
      uiasResource.setName(renameDashboardAO.getNewName());
      uiasResource.setResourceId(renameDashboardAO.getResourceId());
      resourceService.updateResource(uiasResource);
    }
    dashboardService.retitle(renameDashboardAO);
    return ResponseEntity.ok(renameDashboardAO);
  }
  
  @PostMapping("/pub")
  @ApiOperation(value = "仪表盘发布")
  public ResponseEntity pub(@RequestBody Dashboard dashboard) {
    dashboardService.pub(dashboard);
    return ResponseEntity.ok(dashboard);
  }

  @PostMapping("/combinedGroup")
  @ApiOperation(value = "获取仪表盘数据")
  public ResponseEntity combinedGroup(@RequestBody CombinedGroupAO combinedGroupAO) {
    // Validation checks the request as received, before filtering; filtering does not touch the x
    // fields, metrics or type that validation reads.
    validation(combinedGroupAO);
    filter(combinedGroupAO);
    ChartVO chartVO = dashboardService.combinedGroup(combinedGroupAO);
    return ResponseEntity.ok(chartVO);
  }

  /**
   * 过滤value为空的
   *
   * @param combinedGroupAO
   */
  private void filter(CombinedGroupAO combinedGroupAO) {
    List<FilterItem> filterItems = combinedGroupAO.getFilter();
    if (CollUtil.isNotEmpty(filterItems)) {
      // Only items whose value is null are dropped; empty strings and other values stay. A null or
      // empty list is left unchanged.
      List<FilterItem> newFilterItems = filterItems.stream().filter(filterItem -> filterItem.getValue() != null).collect(Collectors.toList());
      combinedGroupAO.setFilter(newFilterItems);
    }
  }

  /**
   * Throws FormException when the x fields, metrics and chart type don't fit together; returns
   * quietly otherwise.
   */
  private void validation(CombinedGroupAO combinedGroupAO) {
    String type = combinedGroupAO.getType();
    List<FieldFormItem> xFields = combinedGroupAO.getxFields();
    List<FieldFormItem> metrics = combinedGroupAO.getMetrics();
    if (CollUtil.isEmpty(xFields)) {
      // With no x fields, only type "metric_chart" is accepted, and its metrics are not checked at
      // all.
      if (!"metric_chart".equals(type)) {
        throw new FormException("只有指标图，维度可以为零");
      }
    } else {
      if (CollUtil.isEmpty(metrics)) {
        throw new FormException("指标值不可为空");
      }
      // The one-metric limit applies only to exactly two x fields. For example, two x fields with
      // two metrics throws, but one x field with three metrics passes, and so do three x fields
      // with two metrics.
      if (xFields.size() == 2 && metrics.size() > 1) {
        throw new FormException("二维指标，仅支持一个指标");
      }
    }
  }
}
