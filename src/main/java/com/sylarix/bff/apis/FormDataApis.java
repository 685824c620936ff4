package com.sylarix.bff.apis;

import com.sylarix.bff.DocxParamAO;
import com.sylarix.bff.DocxTemplateAO;
import com.sylarix.bff.ExcelParamAO;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>表单数据接口定义</p>
 *
 * @description: intellisense
 */
@RequestMapping("/apis/intellisense-form/formData")
@Api(tags = "表单数据接口")
public interface FormDataApis {
    /**
     * 获取表单设计实体某条数据
     *
     * @param formDesignId 表单设计实体form
     * @param formDataId   表单设计实体data
     * @param workItemId 待办id
     * @param userId 用户id
     * @param deptId 部门id
     * @return 设计实体数据
     */
    @ApiOperation(value = "获取某表单某条数据")
    @GetMapping(value = "/{formDataId}")
    ResponseEntity<FormData> getData(@RequestParam(value = "formDesignId") String formDesignId, @PathVariable(value = "formDataId") String formDataId
            , @RequestParam(value = "workItemId", required = false) String workItemId,  @RequestParam(value = "userId", required = false) String userId,  @RequestParam(value = "deptId", required = false) String deptId);


    /**
     * 初始表单数据实体
     *
     * @param formDesignId 表单设计实体id
     * @return 设计实体数据
     */
    @ApiOperation(value = "初始表单数据")
    @GetMapping(value = "/_init")
    ResponseEntity<FormData> initData(String formDesignId, String userId, String deptId);

    /**
     * 查询表单数据列表
     *
     * @param pageable        分页参数
     * @param formDesignId    表单数据所属表单id
     * @param queryCriteriaItems 查询条件项
     * @return 结果
     */
    @ApiOperation(value = "查询表单数据列表")
    @GetMapping("list")
    ResponseEntity<Page> list(Pageable pageable, @RequestParam String formDesignId,  @RequestParam String userId, @RequestParam String deptId,@RequestParam(value = "queryCriteriaItems", required = false) String queryCriteriaItems);


    /**
     * 草稿列表
     * @param pageable        分页参数
     * @param userId 用户id
     * @param deptId 部门id
     * @return 结果
     */
    @ApiOperation(value = "查询草稿列表")
    @GetMapping("draftList")
    ResponseEntity<Page> draftList(Pageable pageable, @RequestParam String userId, @RequestParam String deptId);

    /**
     * 草稿列表
     * @param pageable        分页参数
     * @param userId 用户id
     * @param deptId 部门id
     * @param queryCriteriaItems 查询语句
     * @return 结果
     */
    @ApiOperation(value = "查询草稿列表")
    @GetMapping("draft-list-condition")
    ResponseEntity<Page> draftListByCondition(Pageable pageable, @RequestParam String userId, @RequestParam String deptId,@RequestParam(value = "queryCriteriaItems", required = false) String queryCriteriaItems);
    /**
     * 保存表单数据
     *
     * @param saveFormData 表单数据实体data
     * @return data
     */
    @ApiOperation(value = "保存表单数据")
    @PostMapping
    ResponseEntity<FormData> save(@RequestBody SaveFormDataAO saveFormData);

    /**
     * 修改表单数据
     *
     * @param saveFormData 表单数据实体data
     * @return formData
     */
    @ApiOperation(value = "修改表单数据")
    @PutMapping("/{id}")
    ResponseEntity<FormData> update(@RequestBody SaveFormDataAO saveFormData);
    
    /**
     * 业务数据详情页
     * @param id
     * @param workItemId
     * @param userId
     * @return
     */
    @ApiOperation("业务数据详情页")
    @GetMapping(value = "/detail/{id}")
    ResponseEntity<FormData> detail(@PathVariable(value = "id") String id, String workItemId, String userId);

    /**
     * 获取路程意见
     * @param formDataId
     * @return
     */
    @ApiOperation("获取路程正式意见")
    @GetMapping(value = "/ideas")
    ResponseEntity getWorkFlowIdeas(@RequestParam("id") String formDataId);

    /**
     * 删除表单数据
     *
     * @param formDataId
     * @return
     */
    @ApiOperation(value = "删除表单数据")
    @DeleteMapping(value = "/{id}")
    ResponseEntity handleDelete(@PathVariable(value = "id") String formDataId, String userId);


    /**
     * 生成表单数据Docx
     *
     * @param docxParam
     * @return
     */
    @ApiOperation(value = "生成表单数据docx")
    @PostMapping(value = "/downloadDocx")
    ResponseEntity downloadDocx(@RequestBody DocxParamAO docxParam) throws IOException;


    /**
     * 生成定制模版表单数据Docx
     *
     * @param docxParam
     * @return
     */
    @ApiOperation(value = "生成定制模版表单数据docx")
    @PostMapping(value = "/downloadDocxTemplate")
    ResponseEntity downloadDocxTemplate(@RequestBody DocxTemplateAO docxParam) throws IOException;

    /**
     *  生成excel 导出数据
     *
     * @param excelParam     excel 参数
     * @return 结果
     * @throws Exception
     */
    @ApiOperation(value = "生成excel 导出数据")
    @PostMapping(value = "/downloadExcel")
    ResponseEntity downloadExcel(@RequestBody ExcelParamAO excelParam) throws Exception;

    /**
     *  导出表结构
     * @return 结果
     * @throws Exception
     */
    @ApiOperation(value = "导出表结构")
    @GetMapping(value = "/export-table")
    ResponseEntity exportCreateTableSql() throws Exception;
}
