/*
 * Exposes data dictionary operations over HTTP under /apis/intellisense-form/dictionary, passing
 * each request straight to DataDictionaryService. save and update return the request body they
 * were given, and delete returns an empty 200 response.
 */
package com.sylarix.bff.controller;

import com.sylarix.core.model.DataDictionary;
import com.sylarix.core.service.DataDictionaryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/dictionary")
@Api(tags = "数据字典组件接口")
public class FormDataDictionaryController {

    private static final Logger log = LoggerFactory.getLogger(FormDataDictionaryController.class);
    @Autowired
    DataDictionaryService dataDictionaryService;

    /**
     * No HTTP method is set on these mappings, so each endpoint answers any method.
     */
    @RequestMapping("save")
    @ApiOperation("保存数据字典")
    public ResponseEntity save(@RequestBody DataDictionary dataDictionary) {
        dataDictionaryService.save(dataDictionary);
        return ResponseEntity.ok(dataDictionary);
    }

    @RequestMapping("update")
    @ApiOperation("修改数据字典")
    public ResponseEntity update(@RequestBody DataDictionary dataDictionary) {
        dataDictionaryService.update(dataDictionary);
        return ResponseEntity.ok(dataDictionary);
    }

    @RequestMapping("delete/{id}")
    @ApiOperation("删除数据字典")
    public ResponseEntity delete(@PathVariable String id) {
        dataDictionaryService.delete(id);
        return ResponseEntity.ok().build();
    }

    @RequestMapping("query")
    @ApiOperation("查询数据字典列表")
    public ResponseEntity<Iterable<DataDictionary>> query(
            @RequestParam String parentId,
            @RequestParam String cascade,
            String name,
            String title) {
        // Only "true", in any letter case, turns on cascade; any other text means false. name and
        // title are optional and may be null.
        Iterable<DataDictionary> query = dataDictionaryService.query(parentId, Boolean.parseBoolean(cascade), name, title);
        return ResponseEntity.ok(query);
    }
}
