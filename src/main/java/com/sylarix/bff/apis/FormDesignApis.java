/*
 * Declares the HTTP contract for form designs, with every path under
 * /apis/intellisense-form/formDesign and Swagger annotations documenting each call. A design is
 * saved, updated, published and renamed; it can be read by id, listed by user or by application,
 * and its component items or fields fetched by design id. Several calls share the /{formDesignId}
 * pattern, and only the HTTP method tells them apart: GET reads, PUT updates and DELETE removes.
 * The update and rename signatures take only a request body, so the {formDesignId} segment in
 * their paths is bound to no parameter and the id comes from the body.
 */
package com.sylarix.bff.apis;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.PrintTemplate;
import com.sylarix.data.ao.RenameFormDesignAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 表单设计接口定义
 *
 * @description: intellisense
 */

@RequestMapping("/apis/intellisense-form/formDesign")
@RestController
@Api(tags = "表单设计接口")
public interface FormDesignApis {

    /**
     * 保存表单设计实体
     *
     * @param formDesign 表单设计实体
     * @return 实体
     */
    @PostMapping
    @ApiOperation("保存表单设计实体")
    ResponseEntity<FormDesign> save(@RequestBody FormDesign formDesign);

    /**
     * 修改某一表单设计实体
     *
     * @param formDesign 表单设计实体
     * @return formDesign
     */
    @PutMapping("/{formDesignId}")
    @ApiOperation("修改某一表单设计实体")
    ResponseEntity<FormDesign> update(@RequestBody FormDesign formDesign);


    /**
     * Spring injects the servlet request directly, and the full design arrives as JSON in the
     * body. The relative path pub resolves to the prefix plus /pub. It does not clash with GET
     * /{formDesignId}, because the HTTP method differs.
     */
    @PostMapping("pub")
    @ApiOperation("发布表单")
    ResponseEntity<FormDesign> pub(HttpServletRequest request, @RequestBody FormDesign formDesign);
    /**
     * 获取某一表单设计实体
     *
     * @param formDesignId 表单设计id
     * @return formDesign
     */
    @GetMapping("/{formDesignId}")
    @ApiOperation("获取某一表单设计实体")
    ResponseEntity<FormDesign> get(@ApiParam(value = "表单设计id") @PathVariable String formDesignId);

    /**
     * 查询某一表单设计列表
     *
     * @param userId 登陆用户id
     */
    @GetMapping("/list/{userId}")
    @ApiOperation("查询某一表单设计列表")
    ResponseEntity list(@PathVariable("userId") String userId);

    /**
     * 查询某一应用下的表单列表
     *
     * @param applicationId 应用id
     */
    @GetMapping("/application/{applicationId}")
    @ApiOperation("查询某一应用下的表单列表")
    ResponseEntity getByApplicationId(@PathVariable("applicationId") String applicationId);

    /**
     * 表单标题重命名
     * @param renameFormDesignAO renameFormDesignAO
     * @return 更新结果
     */
    @PutMapping("rename/{formDesignId}")
    @ApiOperation("表单标题重命名")
    ResponseEntity rename(@RequestBody RenameFormDesignAO renameFormDesignAO);


    /**
     * The multipart part must be named file. The parameter is required by default, so a request
     * without that part is rejected with a 400 before the method runs.
     */
    @ApiOperation(value = "打印模板上传")
    @PostMapping(value = "/printTemplate")
    ResponseEntity<PrintTemplate> uploadPrintTemplate( @ApiParam("上传模板的文件参数名") @RequestParam(value = "file") MultipartFile file);


    /**
     * 获取组件配置
     *
     * @param formDesignId 表单设计id
     * @return list
     */
    @ApiOperation("获取组件配置")
    @GetMapping(value = "/formItemList/{formDesignId}")
    ResponseEntity<List<FormItem>> getItems(@ApiParam(value = "表单设计Id") @PathVariable(value = "formDesignId") String formDesignId);

    /**
     * Shares the /{formDesignId} path with GET and PUT; only the DELETE method selects this
     * handler.
     */
    @ApiOperation("删除表单设计")
    @DeleteMapping(value = "/{formDesignId}")
    ResponseEntity handleDeleteById(@PathVariable(value = "formDesignId") String formDesignId);

    /**
     * 获取表单设计的组件配置
     *
     * @param formDesignId 表单设计id
     * @return 某一表单设计的组件配置
     */
    @ApiOperation("获取表单设计的组件配置")
    @GetMapping("/{formDesignId}/fields")
    ResponseEntity getFields(@PathVariable String formDesignId);
}
