/*
 * Exposes REST endpoints for application templates that pass each request straight to
 * ApplicationTemplateService and wrap the service result in a 200 response. The two listing
 * endpoints clear each template's resource before returning. The single-item GET returns the
 * template exactly as the service supplies it. The update and share endpoints echo back the
 * request body rather than a reloaded record, and delete echoes the id. The controller keeps no
 * state beyond the injected service.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationTemplate;
import com.sylarix.core.service.ApplicationTemplateService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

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

/**
 * 应用模版接口
 *
 */
@RestController
@RequestMapping("/apis/intellisense-form/applicationTemplate")
@Api(tags = "应用模版接口")
public class ApplicationTemplateController {

    /**
     * The only collaborator; every endpoint delegates its work here.
     */
    @Autowired
    private ApplicationTemplateService applicationTemplateService;

    /**
     * 获取某用户创建的应用模版
     * @param userId
     * @return
     */
    @GetMapping("/list/{userId}")
    @ApiOperation("获取某用户创建的应用模版")
    public ResponseEntity<List<ApplicationTemplate>> listByUserId(@PathVariable String userId){
        List<ApplicationTemplate> lists = applicationTemplateService.listByUserId(userId);
        // CollUtil.isNotEmpty is false for both null and an empty list, so either passes through
        // unchanged as the response body.
        if (CollUtil.isNotEmpty(lists)) {
            // The resource is cleared on each returned object in place before serialization, so
            // listings leave it out while GET /{id} still carries it.
            lists.forEach(item -> item.setResource(null));
        }
        return ResponseEntity.ok(lists);
    }

    /**
     * 获取公共应用模版
     * @return
     */
    @GetMapping("/commonList")
    @ApiOperation("获取公共应用模版")
    public ResponseEntity<List<ApplicationTemplate>> commonList(){
        List<ApplicationTemplate> lists = applicationTemplateService.commonList();
        if (CollUtil.isNotEmpty(lists)) {
            // Same clearing as in listByUserId, applied to the shared templates.
            lists.forEach(item -> item.setResource(null));
        }
        return ResponseEntity.ok(lists);
    }

    /**
     * 将某应用克隆出一个新模版
     * @param application
     * @return
     */
    @PostMapping("/create-template-form-application")
    @ApiOperation("将某应用克隆出一个新模版")
    public ResponseEntity<ApplicationTemplate> createTemplateFormApplication(@RequestBody  Application application) {

        // The body is an Application, not a template; the service derives the new template from
        // it, and its result is returned unchanged.
        ApplicationTemplate newApplicationTemplate = applicationTemplateService.createTemplateFormApplication(application);

        return ResponseEntity.ok(newApplicationTemplate);
    }

    /**
     * 将某应用克隆出一个新模版
     * @param applicationTemplate
     * @return
     */
    @PostMapping("/create")
    @ApiOperation("将某应用克隆出一个新模版")
    public ResponseEntity<ApplicationTemplate> create(@RequestBody  ApplicationTemplate applicationTemplate) {
        // Unlike the endpoint above, the client posts a complete template body, which the service
        // stores.
        ApplicationTemplate newApplicationTemplate = applicationTemplateService.create(applicationTemplate);
        return ResponseEntity.ok(newApplicationTemplate);
    }

    /**
     * 获取某应用模版详情
     * @param id
     * @return
     */
    @GetMapping("/{id}")
    @ApiOperation("获取某应用模版详情")
    public ResponseEntity<ApplicationTemplate> get(@PathVariable String id) {
        // The result is not checked; if the service returns null, the response is a 200 with an
        // empty body.
        ApplicationTemplate applicationTemplate = applicationTemplateService.getById(id);
        return ResponseEntity.ok(applicationTemplate);
    }

    /**
     * 更新某应用模版
     * @param applicationTemplate
     * @return
     */
    @PutMapping("/{id}")
    @ApiOperation("更新某应用模版")
    public ResponseEntity<ApplicationTemplate> update(@RequestBody ApplicationTemplate applicationTemplate) {
        // The {id} path segment is not bound to a parameter, so the record to update is identified
        // only by the body; the response is the request body itself.
        applicationTemplateService.update(applicationTemplate);
        return ResponseEntity.ok(applicationTemplate);
    }

    /**
     * 删除某应用模版
     * @param id
     * @return
     */
    @DeleteMapping("/{id}")
    @ApiOperation("删除某应用模版")
    public ResponseEntity<String> delete(@PathVariable String id) {
        // On success, the deleted id is returned as a plain string body.
        applicationTemplateService.deleteById(id);
        return ResponseEntity.ok(id);
    }

    /**
     * 更新某应用模版的分享属性
     * @param applicationTemplate
     * @return
     */
    @PutMapping("/shareable")
    @ApiOperation("更新某应用模版的分享属性")
    public ResponseEntity<ApplicationTemplate> updateShareable(@RequestBody ApplicationTemplate applicationTemplate) {

        // Like update, the response echoes the posted object rather than the stored state.
        applicationTemplateService.updateShareable(applicationTemplate);
        return ResponseEntity.ok(applicationTemplate);
    }

    /**
     * 更新某应用模版的分享属性
     * @param applicationTemplate
     * @return
     */
    @PostMapping("create-application-from-template")
    @ApiOperation("更新某应用模版的分享属性")
    public ResponseEntity<String> createApplicationFromTemplate(@RequestBody ApplicationTemplate applicationTemplate) {

        // Builds an application from the posted template; the body is the new application's id as
        // returned by the service.
        String applicationId = applicationTemplateService.createApplicationFromTemplate(applicationTemplate);
        return ResponseEntity.ok(applicationId);
    }
}
