/*
 * Exposes create and update endpoints for sequence types; both end in the same
 * SequenceTypeService.save call and echo the submitted object in a 200 response.
 */
package com.sylarix.bff.controller;

import com.sylarix.core.model.SequenceType;
import com.sylarix.core.service.SequenceTypeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 序号类型接口
 */
@RestController
@RequestMapping("/apis/intellisense-form/sequenceType")
@Api(tags = "序号类型接口")
public class SequenceTypeController {

    private static final Logger log = LoggerFactory.getLogger(SequenceTypeController.class);

    @Autowired
    private SequenceTypeService sequenceTypeService;

    /**
     * 序号类型保存
     */
    @PostMapping
    @ApiOperation("序号类型保存")
    public ResponseEntity save(@RequestBody SequenceType sequenceType) {
        // The body is saved exactly as sent, with no id set here, so whatever id the client
        // supplied reaches the service unchanged.
        sequenceTypeService.save(sequenceType);
        return ResponseEntity.ok(sequenceType);
    }

    /**
     * 序号类型更新
     *
     * @param sequenceTypeId 序号类型ID
     * @param sequenceType   序号类型对象
     */
    @PutMapping("/{sequenceTypeId}")
    @ApiOperation("序号类型更新")
    public ResponseEntity update(@PathVariable String sequenceTypeId, @RequestBody SequenceType sequenceType) {
        // The path id replaces any id in the body before the shared save call, and that is the
        // only thing that sets this endpoint apart from the create one.
        sequenceType.setId(sequenceTypeId);
        sequenceTypeService.save(sequenceType);
        return ResponseEntity.ok(sequenceType);
    }
}
