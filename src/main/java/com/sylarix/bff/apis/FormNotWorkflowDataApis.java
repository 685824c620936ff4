package com.sylarix.bff.apis;

import com.sylarix.bff.ExcelParamAO;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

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
@RequestMapping("/apis/intellisense-form/formNotWorkflowData")
@Api(tags = "无流程表单接口")
public interface FormNotWorkflowDataApis {
    /**
     * 获取某一无流程表单实体中的某一项数据
     *
     * @param formDesignId 无流程表单设计实体id
     * @param id           数据id
     * @param userId       当前操作用户id
     * @param deptId       当前操作部门id
     * @return 无流程表单数据实体
     */
    @ApiOperation(value = "获取某表单某条数据")
    @GetMapping(value = "/{formDataId}")
    ResponseEntity<FormData> getData(@RequestParam(value = "formDesignId") String formDesignId, @PathVariable(value = "formDataId") String id, @RequestParam(value = "userId", required = false) String userId,
                                     @RequestParam(value = "deptId", required = false) String deptId, @RequestParam(value = "roleIds", required = false) String[] roleIds,
                                     @RequestParam(value = "roleId", required = false) String roleId);


    /**
     * 初始化无流程表单实体数据
     *
     * @param formDesignId 表单设计实体id
     * @param userId       当前用户id
     * @param deptId       当前部门id
     * @return 无流程表单数据实体
     */
    @ApiOperation(value = "获取初始表单数据")
    @GetMapping(value = "/_init")
    ResponseEntity<FormData> initData(String formDesignId, String userId, String deptId, String[] roleIds, String roleId);

    /**
     * 无流程表单数据列表
     *
     * @param pageable           分页参数
     * @param formDesignId       表单数据所属表单id
     * @param userId             用户id
     * @param deptId             部门id
     * @param queryCriteriaItems 查询项
     * @return 结果
     */
    @ApiOperation(value = "查询非流程表单数据列表")
    @GetMapping("/list")
    ResponseEntity<Page> list(Pageable pageable, String formDesignId, String userId, String deptId, String roleId, String queryCriteriaItems);

    /**
     * 草稿表单数据列表
     *
     * @param pageable 分页参数
     * @param userId   用户id
     * @param deptId   部门id
     * @return 结果
     */
    @ApiOperation(value = "查询草稿列表")
    @GetMapping("draftList")
    ResponseEntity<Page> draftList(Pageable pageable, @RequestParam String userId, @RequestParam String deptId);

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
     * 业务数据详情页面
     *
     * @param id
     * @param formDesignId
     * @return
     */
    @ApiOperation("业务数据详情页")
    @GetMapping(value = "/detail/{id}")
    ResponseEntity<FormData> detail(@PathVariable(value = "id") String id, String formDesignId);


    /**
     * 删除表单数据
     *
     * @param formDataId 数据id
     * @param userId     用户id
     * @return 返回码
     */
    @ApiOperation(value = "删除表单数据")
    @DeleteMapping(value = "/{id}")
    ResponseEntity handleDelete(@PathVariable(value = "id") String formDataId, String userId);

    /**
     * 获取表单数据详情页权限信息
     *
     * @return 权限数据
     */
    @ApiOperation("获取表单的权限数据")
    @GetMapping("/formPermission")
    ResponseEntity getFormPermission(String formDesignId, String formValuesId, String userId, String deptId);

    /**
     * 发布表单
     *
     * @param request
     * @param formDesign
     * @return
     */
    @PostMapping("pub")
    @ApiOperation("发布表单")
    ResponseEntity<FormDesign> pub(HttpServletRequest request, @RequestBody FormDesign formDesign);

    /**
     * 生成excel 导出数据
     *
     * @param excelParam excel 对象
     * @return 结果
     * @throws Exception
     */
    @ApiOperation(value = "生成excel 导出数据")
    @PostMapping(value = "/downloadExcel")
    ResponseEntity downloadExcel(@RequestBody ExcelParamAO excelParam) throws Exception;



}
