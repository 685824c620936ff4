/*
 * Serves export and import of form designs and applications as JSON. Exports load the entity, plus
 * the menu tree for an application, serialize it with fastjson, and send it as a text/plain
 * attachment named after its title. Both imports turn their input into one string and pass it,
 * together with an OperationUser built from request parameters, to ConfigServcie.configImport. One
 * import reads an uploaded file and the other reads the raw request body. An unknown form design
 * or an unreadable upload is reported as FormException.
 */
package com.sylarix.bff.controller;

import com.alibaba.fastjson.JSON;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.OperationUser;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.ApplicationService;
import com.sylarix.core.service.ConfigServcie;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.resource.model.ApplicationResourceModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 配置导入导出的接口
 *
 */
@RestController
@RequestMapping("/apis/intellisense-form/config")
@Api(tags = "配置接口")
public class ConfigController {

    private static final Logger log = LoggerFactory.getLogger(ConfigController.class);

    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private ApplicationMenuService applicationMenuService;
    @Autowired
    private ConfigServcie configServcie;

    @Autowired
    private ApplicationService applicationService;

    /**
     * 导出表单设计数据
     * @param formDesignId 表单id
     * @return
     * @exception UnsupportedEncodingException
     */
    @GetMapping("/formDesign/export/{formDesignId}")
    @ApiOperation("导出表单设计数据json格式")
    public ResponseEntity formDesignConfigExport(@PathVariable String formDesignId) throws UnsupportedEncodingException {

        // An unknown id stops the export with FormException before any headers are built.
        Optional<FormDesign> formDesignOptional = formDesignService.find(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }

        FormDesign formDesign =formDesignOptional.get();
        // The file name is the title plus ".json", URL-encoded as UTF-8, so "My Form" becomes
        // "My+Form.json" and non-ASCII characters become %XX sequences.
        return ResponseEntity.ok()
                .header("Content-Type", "text/plain")
                .header("Content-Disposition", "attachment; filename=\""
                        + URLEncoder.encode(formDesign.getTitle()+ ".json", "UTF-8") + "\"")
                        .body(JSON.toJSONString(formDesign));

    }

    /**
     * 导出应用数据
     * @param applicationId 应用id
     * @return
     * @exception UnsupportedEncodingException
     */
    @GetMapping("/application/export/{applicationId}")
    @ApiOperation("导出应用设计数据json格式")
    public ResponseEntity applicationConfigExport(@PathVariable String applicationId) throws UnsupportedEncodingException {
        // The application is used as returned; there is no presence check as in the form export.
        Application application = applicationService.getById(applicationId);

        List<ApplicationResourceModel> applicationResourceModelList = applicationMenuService.getMenuByApplicationId(applicationId);

        // Builds a root node from the application's own fields, with ext set to "Application". The
        // exported JSON is one tree with the application at the top and its menu resources as
        // children.
        ApplicationResourceModel applicationResourceModel = new ApplicationResourceModel();
        applicationResourceModel.setResourceId(application.getResourceId());
        applicationResourceModel.setChildren(applicationResourceModelList);
        applicationResourceModel.setId(application.getId());
        applicationResourceModel.setName(application.getTitle());
        applicationResourceModel.setExt("Application");

        return ResponseEntity.ok()
                .header("Content-Type", "text/plain")
                .header("Content-Disposition", "attachment; filename=\""
                        + URLEncoder.encode(application.getTitle()+ ".json", "UTF-8") + "\"")
                .body(JSON.toJSONString(applicationResourceModel));

    }

    /**
     * 导入表单设计数据
     * @param file 文件内容
     * @param userId 登陆者id
     * @param userName 登陆者名称
     * @param deptId 登陆者部门id
     * @param deptName 登陆者部门名称
     * @return
     */
    @PostMapping("/import")
    @ApiOperation("导入表单设计数据json格式")
    public ResponseEntity configImport(@RequestParam("file") MultipartFile file,
                                       String userId,
                                       String userName,
                                       String deptId,
                                       String deptName){
        String content = null;
        try {
            // The upload is decoded as UTF-8.
            content = new String(file.getBytes(),"UTF-8");
        } catch (Exception e) {
            // Any read failure is replaced by a generic FormException, and the original cause is
            // not kept.
            throw new FormException("文件读取错误");
        }
        // These parameters have no @RequestParam, so each may be null here. The fifth constructor
        // argument is always null in both imports.
        OperationUser operationUser =new OperationUser(userId,userName,deptId,deptName,null);
        configServcie.configImport(content,operationUser);
        return ResponseEntity.ok("ok");
    }

    /**
     * 导入应用或者表单对应的配置
     * @param content 文件内容
     * @param userId 登陆者id
     * @param userName 登陆者名称
     * @param deptId 登陆者部门id
     * @param deptName 登陆者部门名称
     * @return
     */
    @PostMapping("/import-json")
    @ApiOperation("导入应用或者表单配置")
    public ResponseEntity importJSON(@RequestBody String content,
                                @RequestParam("userId")String userId,
                                @RequestParam("userName")String userName,
                                @RequestParam("deptId")String deptId,
                                @RequestParam("deptName")String deptName){
        // Unlike /import, all four user fields are required @RequestParam values, so Spring
        // rejects a request missing any of them before this method runs.
        OperationUser operationUser =new OperationUser(userId,userName,deptId,deptName,null);
        configServcie.configImport(content,operationUser);
        return ResponseEntity.ok("ok");
    }
}
