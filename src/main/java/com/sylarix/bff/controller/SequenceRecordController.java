/*
 * Exposes two REST endpoints over sequence records, one drawing a value for a sequence type and
 * dimension and one changing a record's status, each delegating to SequenceRecordService and
 * answering with 200.
 */
package com.sylarix.bff.controller;

import com.sylarix.core.model.SequenceRecord;
import com.sylarix.core.service.SequenceRecordService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 序号记录控制层
 */
@RestController
@RequestMapping("/apis/intellisense-form/sequenceRecord")
@Api(tags = "序号记录接口")
public class SequenceRecordController {

    private static final Logger log = LoggerFactory.getLogger(SequenceRecordController.class);

    @Autowired
    private SequenceRecordService sequenceRecordService;

    /**
     * 序号记录使用
     */
    @GetMapping("/apply")
    @ApiOperation("序号记录使用")
    public ResponseEntity<SequenceRecord> applyValue(String sequenceTypeId, String dimension) {
        // The parameters carry no annotation, so Spring binds them from same-named query
        // parameters; a missing one arrives as null and is handed to the service unchecked.
        SequenceRecord sequenceRecord = sequenceRecordService.applyValue(sequenceTypeId, dimension);
        return ResponseEntity.ok(sequenceRecord);
    }

    /**
     * 修改序号记录状态
     */
    @PutMapping("/{sequenceRecordId}/status")
    @ApiOperation("修改序号记录状态")
    public ResponseEntity<SequenceRecord> updateStatus(@PathVariable String sequenceRecordId, @RequestBody SequenceRecord updateSequenceRecord) {
        // The path id overwrites any id in the body, so the status change targets the record named
        // in the URL.
        updateSequenceRecord.setId(sequenceRecordId);
        sequenceRecordService.updateStatus(updateSequenceRecord);
        // Responds with the request object after the service call, not with a record read back
        // from storage.
        return ResponseEntity.ok(updateSequenceRecord);
    }
}
