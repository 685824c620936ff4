/*
 * Manages UI resources: add and update hand the body straight to ResourceService. move is a
 * multi-step update. It moves the resource when an id is given, saves and publishes the attached
 * form design or dashboard, then replaces the application's menu. Because the menu lookup runs
 * last, a missing application menu throws FormException after the earlier writes have already been
 * made.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.StrUtil;

import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.workflow.MoveUiasResource;
import com.sylarix.workflow.UiasResource;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 资源接口接口
 */
@RestController
@RequestMapping("/apis/intellisense-form/resource")
@Api(tags = "资源接口接口")
public class ResourceController {

    private static final Logger log = LoggerFactory.getLogger(ResourceController.class);

    @Autowired
    private ResourceService resourceService;

    @Autowired
    private FormDesignService formDesignService;

    @Autowired
    private ApplicationMenuService applicationMenuService;

    @Autowired
    private DashboardService dashboardService;

    @ApiOperation(value = "新增资源")
    @PostMapping
    public ResponseEntity<UiasResource> addResource(@RequestBody UiasResource uiasResource) {
        resourceService.addResource(uiasResource);
        return ResponseEntity.ok(uiasResource);
    }

    @ApiOperation(value = "移动资源")
    @PutMapping("move")
    public ResponseEntity<UiasResource> moveResource(@RequestBody MoveUiasResource moveUiasResource) {

        UiasResource uiasResource = new UiasResource();
        // Copies the matching properties of the move request into a UiasResource, which is both
        // the move argument and the response body.
        BeanUtils.copyProperties(moveUiasResource, uiasResource);
        // Without an id the resource move is skipped, but the form, dashboard and menu steps still
        // run.
        if (StrUtil.isNotEmpty(moveUiasResource.getId())) {
            resourceService.moveResource(uiasResource);
        }
        if (moveUiasResource.getFormDesign() != null) {
            FormDesign formDesign = moveUiasResource.getFormDesign();
            // Only a form design with publishStatus true is saved and published; null or false
            // leaves it untouched. Type 1 is published with its workflow and type 2 without one;
            // any other type is saved but not sent.
            if (formDesign.getPublishStatus() != null && formDesign.getPublishStatus()) {
                formDesignService.save(formDesign);
                if (formDesign.getFormType() == 1) {
                    //流程表单
                    resourceService.sendResources(formDesign);
                }
                if (formDesign.getFormType() == 2) {
                    //自由表单
                    resourceService.sendResourcesWithoutWorkFlow(formDesign);
                }

            }
        } else if (moveUiasResource.getDashboard() != null) {
            dashboardService.save(moveUiasResource.getDashboard());
            resourceService.sendDashboardResources(moveUiasResource.getDashboard());
        }
        Optional<ApplicationMenu> applicationMenuOptional = applicationMenuService.getByApplicationId(moveUiasResource.getApplicationId());
        if (!applicationMenuOptional.isPresent()) {
            throw new FormException("未找到表单菜单数据");
        }
        ApplicationMenu applicationMenu = applicationMenuOptional.get();
        // The application's whole menu is replaced by the menu in the request; it is not merged.
        applicationMenu.setMenu(moveUiasResource.getMenu());
        applicationMenuService.update(applicationMenu);
        return ResponseEntity.ok(uiasResource);
    }

    @ApiOperation(value = "更新资源")
    @PutMapping
    public ResponseEntity<UiasResource> updateResource(@RequestBody UiasResource uiasResource) {
        resourceService.updateResource(uiasResource);
        return ResponseEntity.ok(uiasResource);
    }
}
