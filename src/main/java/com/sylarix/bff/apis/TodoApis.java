/*
 * Declares the HTTP contract for listing completed and pending work items; both GET endpoints take
 * the same DoneOrTodoAO filter and return a raw ResponseEntity whose body the implementation
 * chooses.
 */
package com.sylarix.bff.apis;

import com.sylarix.formflow.ao.DoneOrTodoAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Api(tags = "统一待办管理")
@RequestMapping("/apis/intellisense-form/todo")
public interface TodoApis {

    /**
     * Both lists share DoneOrTodoAO, so any field added there affects both endpoints.
     */
    @ApiOperation("获取统一已办列表")
    @GetMapping("/doneList")
    ResponseEntity doneWorkItem(DoneOrTodoAO doneOrTodoAO);

    @ApiOperation("获取统一待办列表")
    @GetMapping("/todoList")
    ResponseEntity todoWorkItem(DoneOrTodoAO doneOrTodoAO);



}
