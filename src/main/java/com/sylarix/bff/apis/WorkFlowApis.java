/*
 * Declares the workflow routing contract under /apis/intellisense-form/workflow. It covers
 * advancing a flow, listing to-do and done items, reading a flow's course and status, and taking
 * back, sending back, finishing, reassigning, suspending and resuming work. Commands arrive as
 * JSON bodies mapped to AO classes, and queries arrive as query parameters. Every method returns
 * an untyped ResponseEntity, and toFlow and finishWork let reflection exceptions escape to the
 * caller.
 */
package com.sylarix.bff.apis;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.ao.AppointWorkAO;
import com.sylarix.formflow.ao.DoneOrTodoAO;
import com.sylarix.formflow.ao.FinishWorkAO;
import com.sylarix.formflow.ao.SendBackAO;
import com.sylarix.formflow.ao.TakeBackAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.lang.reflect.InvocationTargetException;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = "工作流流转管理")
@RequestMapping("/apis/intellisense-form/workflow")
public interface WorkFlowApis {

    /**
     * The body is taken as a raw fastjson JSONObject, so Spring checks no field names or types
     * while binding it.
     */
    @ApiOperation("流转方法")
    @PostMapping("/toFlow")
    ResponseEntity toFlow(@RequestBody JSONObject json)throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;

    @ApiOperation("获取已办列表")
    @GetMapping("/doneList")
    ResponseEntity doneWorkItem(DoneOrTodoAO doneOrTodoAO);

    @ApiOperation("获取待办列表")
    @GetMapping("/todoList")
    ResponseEntity todoWorkItem(DoneOrTodoAO doneOrTodoAO);


    /**
     * Pageable is resolved from paging parameters such as page and size by Spring Data's web
     * support; the four strings are optional query parameters, e.g.
     * ?formDesignId=fd1&userId=u1&page=0&size=10.
     */
    @ApiOperation("获取待办列表")
    @GetMapping("/todo-list-condition")
    ResponseEntity todoListByCondition(Pageable pageable, String formDesignId,
                                              String userId,
                                              String recordId,
                                              String keyword);

    @ApiOperation("获取已办列表")
    @GetMapping("/done-list-condition")
    ResponseEntity doneListByCondition(Pageable pageable, String formDesignId,
                                              String userId,
                                              String recordId,
                                              String keyword);


    @ApiOperation("获取流程流转文字记录")
    @GetMapping("/flowCourse")
    ResponseEntity getFlowCource(@RequestParam("workFlowId") String workFlowId, @RequestParam("id") String id);


    @ApiOperation("获取流程状态")
    @GetMapping("/flowStatus")
    ResponseEntity getFlowStatus(@RequestParam("workFlowId") String workFlowId, @RequestParam("id") String id);

    @ApiOperation("主动回收")
    @PostMapping("/takeBack")
    ResponseEntity takeBack(@RequestBody TakeBackAO takeBackAO);

    @ApiOperation("退回待办事项")
    @PostMapping("/sendBack")
    ResponseEntity sendBack(@RequestBody SendBackAO sendBackAO);

    /**
     * The /send-back path is shared: a POST here sends an item back, while a GET on the same path
     * lists send-back records.
     */
    @ApiOperation("退回待办事项")
    @PostMapping("/send-back")
    ResponseEntity sendBackWithEvent(@RequestBody SendBackAO sendBackAO);

    @ApiOperation("获取退回记录列表")
    @GetMapping("/send-back")
    ResponseEntity sendBackRecordList(@RequestParam("formDesignId") String formDesignId, @RequestParam("userId")String userId, @RequestParam("recordId")String recordId);

    @ApiOperation("退回待办事项给起草人")
    @PostMapping("/sendBackDraft")
    @Deprecated
    ResponseEntity sendBackDraft(@RequestBody SendBackAO sendBackAO);

    @ApiOperation("退回待办事项给起草人")
    @PostMapping("/send-back-to-draft")
    ResponseEntity sendBackDraftWithEvent(@RequestBody SendBackAO sendBackAO);

    /**
     * Takes the same SendBackAO as the send-back calls, here to mark a send-back record as read.
     */
    @ApiOperation("退回记录已读")
    @PostMapping("/read-send-back-record")
    ResponseEntity sendBackRead(@RequestBody SendBackAO sendBackAO);

    @ApiOperation("办结流程")
    @PostMapping("/finishWork")
    ResponseEntity finishWork(@RequestBody FinishWorkAO finishWorkAO)throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;


    @ApiOperation("转交或称为待办授权")
    @PostMapping("/appointWork")
    ResponseEntity appointToOther(@RequestBody AppointWorkAO appointWorkAO);

    /**
     * A GET with three unannotated, optional query parameters; resumeFlow takes the same first two
     * without userId.
     */
    @ApiOperation("撤办")
    @GetMapping("/suspendFlow")
    ResponseEntity suspendFlow(String workFlowId,String id, String userId);

    @ApiOperation("恢复撤办")
    @GetMapping("/resumeFlow")
    ResponseEntity resumeFlow(String workFlowId,String id);
}
