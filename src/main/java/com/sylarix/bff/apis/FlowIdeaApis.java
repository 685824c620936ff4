package com.sylarix.bff.apis;

import com.sylarix.core.model.FlowIdea;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 意见域模块
 */
@Api(tags = "意见域模块")
@RequestMapping("/apis/intellisense-form/idea")
public interface FlowIdeaApis {

    /**
     * 查询某个业务数据的正式意见
     *
     * @param flowIdea 实体
     * @return 实体列表
     */
    @ApiOperation(value = "查询某个业务数据的正式意见")
    @GetMapping(value = "/list/{formValueId}")
    ResponseEntity<List<FlowIdea>> query(FlowIdea flowIdea);
}
