/*
 * Declares endpoints under /apis/intellisense-form/userQueryCritera for saved query criteria. Save
 * and update take the whole entity as JSON, and get fetches one by id. List filters by form design
 * and user, and delete works by form design id.
 */
package com.sylarix.bff.apis;

import com.sylarix.data.model.UserQueryCriteria;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Api(tags = "自定义查询条件")
@RequestMapping("/apis/intellisense-form/userQueryCritera")
public interface UserQueryCriteriaApis {

    @ApiOperation("增加自定义条件")
    @PostMapping
    ResponseEntity<UserQueryCriteria> save(@RequestBody UserQueryCriteria userQueryCriteria);

    /**
     * The PUT route has no path variable, so the entity's identity must travel in the body.
     */
    @ApiOperation("修改自定义条件")
    @PutMapping
    ResponseEntity<UserQueryCriteria> update(@RequestBody UserQueryCriteria userQueryCriteria);

    @ApiOperation("获取自定义条件")
    @GetMapping("/{id}")
    ResponseEntity<UserQueryCriteria> get(@PathVariable String id);

    /**
     * The two segments after /list select the criteria, e.g. /list/fd1/u1 means form design fd1
     * and user u1.
     */
    @ApiOperation("查询符合的自定义条件")
    @GetMapping("/list/{formDesignId}/{userId}")
    ResponseEntity<List<UserQueryCriteria>> list( @PathVariable("formDesignId") String formDesignId, @PathVariable("userId") String userId);

    /**
     * The route has the same shape as get's, but this single segment is bound as a formDesignId,
     * not a criteria id; only the HTTP verb separates the two.
     */
    @ApiOperation("删除自定义条件")
    @DeleteMapping("/{formDesignId}")
    ResponseEntity delete( @PathVariable("formDesignId") String formDesignId);



}
