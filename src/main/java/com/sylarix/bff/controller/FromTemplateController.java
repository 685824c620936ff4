/*
 * Handles form templates through routes declared on FormTemplateApis and leaves storage to
 * FormTemplateService. Saving stamps the creation time on the server. The two list endpoints, per
 * user and shareable, blank out flowConfigs and formConfig on each entry so that only summary
 * fields go out, while get and getByFormId return full records. The two partial updates check
 * their inputs first and answer 400 with an error message when a required field is missing.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.sylarix.bff.apis.FormTemplateApis;
import com.sylarix.core.model.FormTemplate;
import com.sylarix.core.service.FormTemplateService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FromTemplateController implements FormTemplateApis {

    private static final Logger log = LoggerFactory.getLogger(FromTemplateController.class);
    
    @Autowired
    private FormTemplateService formTemplateService;
    
    @Override
    public ResponseEntity<FormTemplate> save(FormTemplate formTemplate) {
    	// DateUtil.formatDateTime renders the current time as a "yyyy-MM-dd HH:mm:ss" string,
    	// which replaces any createTime the client sent.
    	String current = DateUtil.formatDateTime(new Date());
    	formTemplate.setCreateTime(current);
        formTemplateService.save(formTemplate);
        return ResponseEntity.ok(formTemplate);
    }

    @Override
    public ResponseEntity<FormTemplate> put(FormTemplate formTemplate) {
        // No timestamp is set here, so createTime is whatever the request carries.
        formTemplateService.update(formTemplate);
        return ResponseEntity.ok(formTemplate);
    }

    @Override
    public ResponseEntity delete(String formTemplateId) {
        formTemplateService.deleteById(formTemplateId);
        return ResponseEntity.ok("success");
    }

    @Override
    public ResponseEntity<FormTemplate> get(String formTemplateId) {
        FormTemplate dbFormTemplate = formTemplateService.getById(formTemplateId);
        return ResponseEntity.ok(dbFormTemplate);
    }
    
    @Override
    public ResponseEntity<FormTemplate> getByFormId(String formId) {
        FormTemplate dbFormTemplate = formTemplateService.getByFormId(formId);
        return ResponseEntity.ok(dbFormTemplate);
    }

    @Override
    public ResponseEntity<List<FormTemplate>> selfList(String userId) {
        List<FormTemplate> list = formTemplateService.getByUserId(userId);
        // The guard covers both a null and an empty list; in either case the list is returned as
        // it came.
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(template -> {
                // The two heavy config fields are set to null on each returned object, so only the
                // summary fields are sent in the response.
                template.setFlowConfigs(null);
                template.setFormConfig(null);
            });
        }
        return ResponseEntity.ok(list);
    }

    @Override
    public ResponseEntity<List<FormTemplate>> commonList() {
        // Same trimming as selfList, but the list holds the templates the service returns for
        // shareable = true, not one user's templates.
        List<FormTemplate> list = formTemplateService.getByShareable(true);
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(template -> {
                template.setFlowConfigs(null);
                template.setFormConfig(null);
            });
        }
        return ResponseEntity.ok(list);
    }

    @Override
    public ResponseEntity putShareable(FormTemplate formTemplate) {
        // Shareable is checked against null rather than for truth, so false is a valid value: id
        // "abc" with shareable false is updated, while an empty id or a missing flag gets the 400.
        if (StrUtil.isNotEmpty(formTemplate.getId()) && formTemplate.getShareable() != null) {
            formTemplateService.updateShareable(formTemplate.getShareable(), formTemplate.getId());
            return ResponseEntity.ok("success");
        }
        return ResponseEntity.badRequest().body("参数错误");
    }

    @Override
    public ResponseEntity putTitle(FormTemplate formTemplate) {
        // StrUtil.isNotEmpty only rejects null and "", so a title of only spaces passes and is
        // stored.
        if (StrUtil.isNotEmpty(formTemplate.getId()) && StrUtil.isNotEmpty(formTemplate.getTitle())) {
            formTemplateService.updateTitilById(formTemplate.getTitle(), formTemplate.getId());
            return ResponseEntity.ok("success");
        }
        return ResponseEntity.badRequest().body("参数错误");
    }
}
