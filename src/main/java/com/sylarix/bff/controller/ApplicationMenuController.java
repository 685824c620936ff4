/*
 * REST endpoints under /apis/intellisense-form/applicationMenu read and update an application's
 * menu, delegating to ApplicationMenuService. getForm flattens the menu into a list of plain form
 * entries that have a form design. The two field-value lookups answer 404 when the service returns
 * null.
 */
package com.sylarix.bff.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.resource.model.ApplicationResourceModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/applicationMenu")
@Api(tags = "应用菜单")
public class ApplicationMenuController {

    @Autowired
    private ApplicationMenuService applicationMenuService;


    @GetMapping("/{applicationId}/menu")
    @ApiOperation("获取某应用下的菜单")
    public ResponseEntity getMenu(@PathVariable String applicationId) {
        // The literal id "create" returns an empty list at once, without calling the service.
        if ("create".equals(applicationId)) {
            return ResponseEntity.ok(Lists.newArrayList());
        }
        List<ApplicationResourceModel> menuList = applicationMenuService.getMenuByApplicationId(applicationId);
        return ResponseEntity.ok(menuList);
    }

    @PutMapping("/{applicationMenuId}")
    @ApiOperation("更新某应用菜单")
    public ResponseEntity update(@RequestBody ApplicationMenu applicationMenu) {
        applicationMenuService.update(applicationMenu);
        return ResponseEntity.ok(applicationMenu);
    }


    @GetMapping("/{applicationId}/dashboard")
    @ApiOperation("查找某应用菜单已经发布的表单，不包括仪表盘")
    public ResponseEntity getNotDashboard(@PathVariable String applicationId) {
        List<ApplicationResourceModel> menuList = applicationMenuService.getNotDashboard(applicationId);
        return ResponseEntity.ok(menuList);
    }


    @GetMapping("/{appId}/form")
    @ApiOperation("查找某应用菜单已经发布的表单，不包括仪表盘")
    public ResponseEntity getForm(@PathVariable String appId) {
        List<ApplicationResourceModel> menuList = applicationMenuService.getAllForm(appId);

        // The list is built in two passes, so forms nested one level inside groups come first and
        // top-level forms follow. For example, the menu [formA, group G{formB, dashboard D, group
        // H}] yields [formB, formA]. Groups nested inside groups are not descended into.
        List<ApplicationResourceModel> objects = Lists.newArrayList();
        for (int i = 0; i < menuList.size(); i++) {
            ApplicationResourceModel applicationResourceModel = menuList.get(i);
            if ("group".equals(applicationResourceModel.getExt())) {
                List<ApplicationResourceModel> children = applicationResourceModel.getChildren();
                for (ApplicationResourceModel app : children) {
                    if (!"group".equals(app.getExt()) && !"dashboard".equals(app.getExt())) {
                        FormDesign formDesign = app.getFormDesign();
                        // StringUtils.isEmpty on a non-String object is true only for null, so
                        // this keeps entries that carry any FormDesign.
                        if (!StringUtils.isEmpty(formDesign)) {
                            objects.add(app);
                        }
                    }
                }
            }
        }

        // Second pass: top-level entries that are neither groups nor dashboards and have a
        // FormDesign.
        for (int i = 0; i < menuList.size(); i++) {
            ApplicationResourceModel applicationResourceModel = menuList.get(i);
            if (!"group".equals(applicationResourceModel.getExt()) && !"dashboard".equals(applicationResourceModel.getExt())) {
                FormDesign formDesign = applicationResourceModel.getFormDesign();
                if (!StringUtils.isEmpty(formDesign)) {
                    objects.add(applicationResourceModel);
                }
            }
        }
        return ResponseEntity.ok(objects);
    }

    /**
     * With no HTTP method given, the mapping accepts every method; optionFilter binds from an
     * optional query parameter.
     */
    @RequestMapping("/formFieldValue/{formId}/{field}/{sort}")
    @ApiOperation("获取关联字段")
    public ResponseEntity formFieldValue(@PathVariable String formId, @PathVariable String field, @PathVariable String sort, String optionFilter) {
        JSONObject jsonObject = applicationMenuService.formFieldValue(formId, field,sort,optionFilter);
        // Only a null result gives 404; an empty JSONObject still returns 200.
        if (StringUtils.isEmpty(jsonObject)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(jsonObject);
    }

    @RequestMapping("/relyValue")
    @ApiOperation("获取联动表单中指定字段的表单值")
    public ResponseEntity relyValue(@RequestBody String reqJson) {
        JSONObject jsonObject = applicationMenuService.relyValue(reqJson);
        if (StringUtils.isEmpty(jsonObject)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(jsonObject);
    }

}
