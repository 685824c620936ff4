/*
 * Declares the HTTP contract for form templates under /apis/intellisense-form/formTemplate. It
 * covers creating, updating, deleting and fetching a single template, and looking one up by its
 * form id. It also lists personal or common templates and changes only the sharing flag or the
 * title. Each method returns the entity or list wrapped in a ResponseEntity, and the behaviour
 * comes from whatever class implements the interface.
 */
package com.sylarix.bff.apis;

import com.sylarix.core.model.FormTemplate;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "表单模版接口")
@RequestMapping("/apis/intellisense-form/formTemplate")
@RestController
public interface FormTemplateApis {

    @ApiOperation("保存表单模版实体")
    @PostMapping
    ResponseEntity<FormTemplate> save(@RequestBody FormTemplate formTemplate);

    /**
     * Only the JSON body reaches this method; the formTemplateId segment is matched in the path
     * but not passed as an argument, so any id must come from the body.
     */
    @ApiOperation("更新表单模版实体")
    @PutMapping("/{formTemplateId}")
    ResponseEntity<FormTemplate> put(@RequestBody FormTemplate formTemplate);

    @ApiOperation("删除表单模版实体")
    @DeleteMapping("/{formTemplateId}")
    ResponseEntity<FormTemplate> delete(@PathVariable String formTemplateId);

    @ApiOperation("查询某表单模版实体")
    @GetMapping("/{formTemplateId}")
    ResponseEntity<FormTemplate> get(@PathVariable String formTemplateId);

    /**
     * Shares the GET verb with get, but the literal formId segment keeps the two routes apart:
     * /formId/abc comes here, while /abc goes to get.
     */
    @ApiOperation("查询表单Id某表单模版实体")
    @GetMapping("/formId/{formId}")
    ResponseEntity<FormTemplate> getByFormId(@PathVariable String formId);

    /**
     * userId has no binding annotation, so Spring fills it from a query parameter of the same
     * name, e.g. /selfList?userId=u1, leaving it null when absent.
     */
    @ApiOperation("查询表单-个人模版")
    @GetMapping("/selfList")
    ResponseEntity<List<FormTemplate>> selfList(@ApiParam("当前登录人id") String userId);

    @ApiOperation("查询表单-公共模版")
    @GetMapping("/commonList")
    ResponseEntity<List<FormTemplate>> commonList();

    /**
     * /shareable and /title are literal segments, so a PUT to them matches here or at putTitle
     * rather than the /{formTemplateId} pattern of put.
     */
    @ApiOperation("更新公私状态")
    @PutMapping("/shareable")
    ResponseEntity<FormTemplate> putShareable(@RequestBody FormTemplate formTemplate);

    @ApiOperation("更新模版标题")
    @PutMapping("/title")
    ResponseEntity<FormTemplate> putTitle(@RequestBody FormTemplate formTemplate);
}
