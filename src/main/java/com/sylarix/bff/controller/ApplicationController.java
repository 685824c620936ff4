/*
 * REST endpoints under /apis/intellisense-form/application create, update, rename, list, delete
 * and navigate applications and their menu resources. Each handler delegates to an injected
 * service and wraps the result in a 200 response, except delete, which answers 204 with no body.
 * The create, update and rename handlers return the request-body object after the service call,
 * not a value read back from storage. The listing by creator also marks each application as
 * deletable only when it has no published forms or dashboards.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.sylarix.annotation.LogAnnotation;
import com.sylarix.annotation.OpType;
import com.sylarix.bff.intellisenseformtools.services.IntellisenseFormToolsService;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.FormResourceService;
import com.sylarix.core.service.ResourceService;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.resource.vo.SysRecourse;
import com.sylarix.workflow.MoveUiasResource;
import com.sylarix.workflow.UiasResource;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/application")
public class ApplicationController {

    private static final Logger log = LoggerFactory.getLogger(ApplicationController.class);
    @Autowired
    private ApplicationService applicationService;
    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private DashboardService dashboardService;
    @Autowired
    private ResourceService resourceService;

    @Autowired
    private FormResourceService formResourceService;
    @Autowired
    private IntellisenseFormToolsService intellisenseFormToolsService;

    @PostMapping
    @LogAnnotation(opName = "应用创建", opType = OpType.SAVE)
    public ResponseEntity save(@RequestBody Application application) {
        applicationService.save(application);
        return ResponseEntity.ok(application);
    }

    @PutMapping("/{applicationId}")
    @LogAnnotation(opName = "应用更新", opType = OpType.UPDATE)
    public ResponseEntity update(@RequestBody Application application, @PathVariable String applicationId) {
        // The path id overwrites any id in the body, so the URL alone decides which application is
        // updated.
        application.setId(applicationId);
        applicationService.update(application);
        return ResponseEntity.ok(application);
    }

    @PutMapping("/retitle")
    @LogAnnotation(opName = "应用名称", opType = OpType.UPDATE)
    public ResponseEntity retitle(@RequestBody Application application) {
        applicationService.retitle(application);
        return ResponseEntity.ok(application);
    }

    @GetMapping("/mobile")
    @LogAnnotation(opName = "应用手机端查询", opType = OpType.QUERY)
    public ResponseEntity getApplicationFromMobile(String userId) {
        List<Application> applicationList = applicationService.getApplicationFromMobile(userId);
        return ResponseEntity.ok(applicationList);
    }

    @GetMapping("/mobile/applicationMenu")
    public ResponseEntity getApplicationMenuFromMobile(String userId, String applicationId, String applicationResourceId) {
        List<ApplicationResourceModel> applicationList = applicationService.getApplicationByPidFromMobile(userId, applicationId, applicationResourceId);
        return ResponseEntity.ok(applicationList);
    }

    @GetMapping("/{applicationId}")
    public ResponseEntity get(@PathVariable String applicationId) {
        Application application = applicationService.getById(applicationId);
        return ResponseEntity.ok(application);
    }

    @GetMapping("/createUserId/{createUserId}")
    public ResponseEntity list(@PathVariable String createUserId) {
        Iterable<Application> applicationIterable = applicationService.getByCreateUserId(createUserId);
        applicationIterable.forEach(application -> {
            // true selects published forms and dashboards only.
            Boolean status = true;
            Iterable<FormDesign> formDesignIterable = formDesignService.findByApplicationIdAndPublishStatus(application.getId(), status);
            Iterable<Dashboard> dashboardIterable = dashboardService.findByApplicationIdAndPublishStatus(application.getId(), status);
            // For example, an application with one published form and no published dashboards gets
            // deleteable false, while one with neither gets true.
            if (CollUtil.isNotEmpty(formDesignIterable) || CollUtil.isNotEmpty(dashboardIterable)) {
                application.setDeleteable(false);
            } else {
                application.setDeleteable(true);
            }
        });
        // The response serialises the same Iterable after the flags are set; the flags reach the
        // client only if iterating it again yields the same Application objects.
        return ResponseEntity.ok(applicationIterable);
    }

    @DeleteMapping("/{applicationId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete(@PathVariable String applicationId) {
        // All removal work happens in the tools service, and the handler returns no body.
        intellisenseFormToolsService.removeApplication(applicationId);
    }

    @GetMapping("/menu/{applicationId}")
    public ResponseEntity<List<ApplicationResourceModel>> menu(@PathVariable String applicationId) {
        List<ApplicationResourceModel> applicationResourceModelList = applicationService.getMenu(applicationId);

        return ResponseEntity.ok(applicationResourceModelList);
    }

    @PutMapping("/move")
    public ResponseEntity<MoveUiasResource> moveResource(@RequestBody MoveUiasResource moveUiasResource) {

        UiasResource uiasResource = new UiasResource();
        // Copies properties whose names and types match from the request into a UiasResource.
        BeanUtils.copyProperties(moveUiasResource, uiasResource);

        // When the id is null or empty, nothing is moved and the request body is still echoed back
        // with 200.
        if (StrUtil.isNotEmpty(moveUiasResource.getId())) {
            resourceService.moveApplicationResource(uiasResource);
        }

        return ResponseEntity.ok(moveUiasResource);
    }

    /**
     * userId and applicationId are required, so Spring answers 400 if either is missing; deptId
     * may be absent and is then passed on as null.
     */
    @GetMapping("/pc/applicationMenu")
    public ResponseEntity getApplicationMenuFromPC(@RequestParam("userId") String userId,
                                                   @RequestParam(name = "deptId", required = false) String deptId,
                                                   @RequestParam("applicationId") String applicationId) {
        return ResponseEntity.ok(applicationService.getApplicationNavigationResourcesOfPc(userId, deptId, applicationId));
    }


    /**
     * @param userId [用户登录id]
     * @description 查询用户所有资源分组及其包含的 表单资源列表和其所属的 资源分组 list
     */
    @GetMapping("/resource/{userId}")
    public ResponseEntity<List<SysRecourse>> getAllRescource(@PathVariable String userId) {

        // Returns the user's resource groups together with the form resources they contain.
        List<SysRecourse> applicationResourceModelList = formResourceService.getAllResource(userId);
        return ResponseEntity.ok(applicationResourceModelList);
    }

}
