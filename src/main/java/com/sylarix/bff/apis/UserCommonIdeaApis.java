/*
 * Declares the REST contract for a user's common ideas under
 * /apis/intellisense-form/userCommonIdea: add one from a JSON body, list those belonging to one
 * user, and delete one by id.
 */
package com.sylarix.bff.apis;

import com.sylarix.core.model.UserCommonIdea;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/apis/intellisense-form/userCommonIdea")
@Api(tags = "常用意见接口")
public interface UserCommonIdeaApis {

    @ApiOperation("新增用户常用意见")
    @PostMapping
    ResponseEntity<UserCommonIdea> save(@RequestBody UserCommonIdea userCommonIdea);

    /**
     * The literal list/user prefix keeps this GET route apart from the id-based DELETE route; e.g.
     * /list/user/u1 lists the entries for user u1.
     */
    @ApiOperation("查询符合的常用意见")
    @GetMapping("/list/user/{userId}")
    ResponseEntity<List<UserCommonIdea>> list( @PathVariable("userId") String userId);

    /**
     * Returns an untyped ResponseEntity, unlike save and list, and binds the single path segment
     * as the entry's id.
     */
    @ApiOperation("删除常用意见")
    @DeleteMapping("/{id}")
    ResponseEntity delete( @PathVariable("id") String id);



}
