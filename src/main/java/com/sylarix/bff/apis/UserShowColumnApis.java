/*
 * Declares how a user's custom display columns for a form are saved and read under
 * /apis/intellisense-form/userShowColumn.
 */
package com.sylarix.bff.apis;

import com.sylarix.data.model.ShowColumn;
import com.sylarix.data.model.UserShowColumn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Api(tags = "自定义表单展示列")
@RequestMapping("/apis/intellisense-form/userShowColumn")
public interface UserShowColumnApis {


    /**
     * A single POST endpoint takes the whole UserShowColumn as JSON and returns an untyped
     * ResponseEntity.
     */
    @ApiOperation("保存自定义展示列")
    @PostMapping
    ResponseEntity saveOrUpdate(@RequestBody UserShowColumn userShowColumn);

    /**
     * Returns a list of ShowColumn rather than the UserShowColumn that was posted; e.g. GET
     * /fd1/u1 reads the columns for form design fd1 and user u1. The implicit params only document
     * the two path segments for Swagger.
     */
    @ApiOperation("获取自定义展示列")
    @GetMapping("/{formDesignId}/{userId}")
    @ApiImplicitParams({@ApiImplicitParam(name = "formDesignId",value = "表单业务id"),
            @ApiImplicitParam(name = "userId",value = "用户id")})
    ResponseEntity<List<ShowColumn>> get(@PathVariable("formDesignId") String formDesignId,@PathVariable("userId") String userId);
}
