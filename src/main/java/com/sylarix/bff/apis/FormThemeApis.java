/*
 * Declares the REST contract for form themes under /apis/intellisense-form/theme: list all themes,
 * and fetch, create, update or delete one by id. It also reads and sets the current theme. The
 * current-theme pair works with a CommonConfig rather than a FormTheme and returns an untyped
 * ResponseEntity.
 */
package com.sylarix.bff.apis;

import com.sylarix.core.model.CommonConfig;
import com.sylarix.core.model.FormTheme;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/apis/intellisense-form/theme")
@Api(tags = "表单主题模块")
public interface FormThemeApis {

    @GetMapping
    @ApiOperation(value = "获取所有主题列表")
    ResponseEntity<Iterable<FormTheme>> getAll();

    @GetMapping(value = "{id}")
    @ApiOperation(value = "获取某主题详情")
    ResponseEntity<FormTheme> getById(@PathVariable String id);

    @PostMapping
    @ApiOperation(value = "保存主题信息")
    ResponseEntity<FormTheme> save(@RequestBody FormTheme formTheme);

    /**
     * Only the body is bound here; the {id} segment is matched but not handed to update, so the
     * theme's identity travels inside the JSON.
     */
    @PutMapping(value = "{id}")
    @ApiOperation(value = "更新主题信息")
    ResponseEntity<FormTheme> update(@RequestBody FormTheme formTheme);

    @DeleteMapping(value = "{id}")
    @ApiOperation(value = "获取主题信息")
    ResponseEntity<FormTheme> deleteById(@PathVariable String id);

    /**
     * The literal /current path takes priority over the {id} pattern, so GET /current comes here
     * and not to getById.
     */
    @GetMapping(value = "/current")
    @ApiOperation(value = "获取当前主题信息")
    ResponseEntity getCurrent();

    @PostMapping(value = "/current")
    @ApiOperation(value = "更新当前主题信息")
    ResponseEntity updateCurrent(@RequestBody CommonConfig commonConfig);
}
