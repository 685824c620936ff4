/*
 * Manages groups, carried as UiasResource objects, under a fixed path, and hands each request to
 * GroupService. Create calls the service's pub and update calls rename. Delete also removes an
 * entry from ResourceRepository when the service hands back a resource id. Promotion of a group to
 * an application is delegated whole to the service.
 */
package com.sylarix.bff.controller;

import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepository;
import com.sylarix.core.service.GroupService;
import com.sylarix.data.ao.GroupToApplicationParamAO;
import com.sylarix.workflow.UiasResource;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/group")
@Api(tags = "分组接口")
public class GroupController {

    @Autowired
    private GroupService groupService;

    @Autowired
    private ResourceRepository resourceRepository;

    @PostMapping
    @ApiOperation(value = "保存分组信息")
    public ResponseEntity save(@RequestBody UiasResource uiasResource) {
        groupService.pub(uiasResource);
        return ResponseEntity.ok(uiasResource);
    }

    @PutMapping
    @ApiOperation(value = "更新分组信息")
    public ResponseEntity<UiasResource> updateResource(@RequestBody UiasResource uiasResource) {
        groupService.rename(uiasResource);
        return ResponseEntity.ok(uiasResource);
    }
    /**
     * This is a DELETE that still reads a request body; only the body's applicationId and id are
     * used.
     */
    @DeleteMapping
    @ApiOperation(value = "删除分组信息")
    public ResponseEntity deleteGroup(@RequestBody UiasResource uiasResource) {
        String resourceId = groupService.deleteGroup(uiasResource.getApplicationId(), uiasResource.getId());
        // A null id means there is nothing to remove from the repository; the client gets "ok"
        // either way.
        if(resourceId != null){
            resourceRepository.removeResource(resourceId);
        }
        return ResponseEntity.ok("ok");
    }

    @PostMapping("/to-application")
    @ApiOperation(value = "将分组提升为应用")
    public ResponseEntity groupToApplication(@RequestBody GroupToApplicationParamAO param){
        // The handler answers "ok" once the service returns; a failure can only reach the client
        // as an exception thrown by the service.
        groupService.groupToApplication(param);
        return ResponseEntity.ok("ok");
    }

}
