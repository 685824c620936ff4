/*
 * Declares two GET endpoints under /apis/intellisense-form/seal, one listing test seals and one
 * returning a single seal's image; both return an untyped ResponseEntity and let IOException reach
 * the caller.
 */
package com.sylarix.bff.apis;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/apis/intellisense-form/seal")
@Api(tags = "测试印章")
public interface SealApis {

    @GetMapping(value = "/getSeal")
    @ApiOperation(value = "获取测试印章列表")
    ResponseEntity getSeal() throws IOException;

    /**
     * sealId is bound from the query string; as a primitive int it has no null to fall back on
     * when the parameter is missing.
     */
    @GetMapping(value = "/getSealInfo")
    @ApiOperation(value = "获取测试印章图片")
    ResponseEntity getSealInfo(int sealId) throws IOException;

}
