/*
 * Exposes create, read, update, delete and list operations on plug-ins by delegating each call to
 * PlugInService. Create and update both call the same save method and echo the request body back.
 * Reads by name and the list endpoint return the service's Iterable as is.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.StrUtil;

import com.sylarix.core.service.PlugInService;
import com.sylarix.plugin.PlugIn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 插件接口
 */
@RestController
@RequestMapping(value = "/apis/intellisense-form/plugIn")
@Api(tags = "插件接口")
public class PlugInController {

    @Autowired
    private PlugInService plugInService;

    @PostMapping
    @ApiOperation(value = "插件保存")
    public ResponseEntity save(@RequestBody PlugIn plugIn) {
        plugInService.save(plugIn);
        return ResponseEntity.ok(plugIn);
    }

    @PutMapping
    @ApiOperation(value = "插件更新")
    public ResponseEntity update(@RequestBody PlugIn plugIn) {
        // Update uses exactly the same save call as create; the response is the request object
        // after save has run.
        plugInService.save(plugIn);
        return ResponseEntity.ok(plugIn);
    }

    @GetMapping(value = "{id}")
    @ApiOperation(value = "通过id获取某插件信息")
    public ResponseEntity getById(@PathVariable String id) {
        PlugIn plugIn = plugInService.getById(id);
        // The service result goes out unchanged; a null result gives 200 with an empty body.
        return ResponseEntity.ok(plugIn);
    }

    @GetMapping(value = "/name/{name}")
    @ApiOperation(value = "通过插件name获取某插件信息")
    public ResponseEntity getByName(@PathVariable String name) {
        Iterable<PlugIn> plugInList = plugInService.getByName(name);
        return ResponseEntity.ok(plugInList);
    }

    @DeleteMapping(value = "{id}")
    @ApiOperation(value = "删除某插件")
    public ResponseEntity delete(@PathVariable String id) {
        plugInService.deleteById(id);
        // The response body is the id that was passed in, not the deleted plug-in.
        return ResponseEntity.ok(id);
    }

    @GetMapping(value = "list")
    @ApiOperation(value = "根据标题获取插件列表")
    public ResponseEntity list(String title) {
        Iterable<PlugIn> plugIns = null;
        // A non-empty title selects a partial-title search. Otherwise all plug-ins are listed, and
        // the null or empty title is still passed to listAll.
        if (StrUtil.isNotEmpty(title)) {
            plugIns = plugInService.listByTitleLike(title);
        } else {
            plugIns = plugInService.listAll(title);
        }
        return ResponseEntity.ok(plugIns);
    }

}
