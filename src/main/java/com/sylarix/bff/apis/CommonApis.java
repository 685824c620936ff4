/*
 * Declares the shared HTTP endpoints under /apis/intellisense-form/common: organisation and
 * department or user trees, the resource menu, the logged-in user, common style configuration and
 * one user's details. Parameters without annotations, such as id, type or parentId, bind by
 * default from query parameters of the same name and may be absent. UserAndDeptAO is filled field
 * by field from the query string.
 */
package com.sylarix.bff.apis;

import com.sylarix.bff.ao.UserAndDeptAO;
import com.sylarix.core.model.CommonConfig;
import com.sylarix.formflow.vo.CandidateVO;
import com.sylarix.resource.vo.ResourceMenuVO;
import com.sylarix.resource.vo.UserAndDeptTreeVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.WebRequest;

/**
 * Paths resolve under this prefix whether or not they start with a slash, as orgInfo and
 * /customCssConfig both do. /customCssConfig is mapped twice, and GET or POST decides which method
 * handles the request.
 */
@RequestMapping("/apis/intellisense-form/common")
@Api(tags = "公共组件接口")
public interface CommonApis {

    /**
     * 组织机构树
     *
     *@param type 1 角色树 2 部门树 3 人员树
     * @param orgId 组织ID
     * @return 组织树节点
     */
	@ApiOperation(value = "获取树组织")
	@GetMapping(value = "orgInfo")
	@ApiImplicitParams({
			// Swagger lists only these four query parameters. extra is still bound from the query
			// string, and Spring injects the servlet request rather than reading it as a
			// parameter.
			@ApiImplicitParam(name = "id", value = "节点id"),
			@ApiImplicitParam(name = "type", value = "选择类型，1角色，2部门 3人"),
			@ApiImplicitParam(name = "nodeType", value = "节点类型"),
			@ApiImplicitParam(name = "orgId", value = "组织Id")
	})
    ResponseEntity<List<CandidateVO>> getOrgInfo(HttpServletRequest httpServletRequest, String id, String type, String nodeType, String orgId, String extra);

    /**
     * 获取菜单
     * @return 权限资源
     */
    @ApiOperation(value = "获取资源树")
    @GetMapping(value = "getResourceMenu")
    ResponseEntity<List<ResourceMenuVO>> getResourceMenu(String parentId);
    
    /**
     * 获取登录用户信息
     *
     * @param httpServletRequest httpServletRequest
     * @return 当前登录用户信息
     * @description 接口地址不要改
     */
    @ApiOperation(value = "获取登录信息")
    @GetMapping(value = "userInfo")
    ResponseEntity userInfo(HttpServletRequest httpServletRequest);
    
    /**
     * 获取组件部门或者人员树
     *
     * @param userAndDeptAO userAndDeptAO
     * @return 部门或者人员树
     */
    @ApiOperation("获取组件部门或者人员树")
	@GetMapping(value = "getDeptAndUserInfo")
    ResponseEntity<List<UserAndDeptTreeVO>> getDeptAndUserInfo(UserAndDeptAO userAndDeptAO);
    
	/**
	 * 设置通用配置
	 * @param commonConfig 通用配置
	 * @return 实体
	 */
	@PostMapping("/customCssConfig")
	@ApiOperation("设置通用配置")
	ResponseEntity setCommonConfig(@RequestBody CommonConfig commonConfig);

	/**
	 * 获取通用配置
	 * @param request 请求
	 * @return 实体
	 */
	@GetMapping("/customCssConfig")
	@ApiOperation("获取通用配置")
	ResponseEntity getCommonConfig(WebRequest request);

	/**
	 * 获取用户详情
	 * @param userId 用户id
	 * @return 用户详情
	 */
	@GetMapping("/user/{userId}")
	@ApiOperation("获取用户详情")
	ResponseEntity getUserInfoByUserId(@PathVariable String userId);
}
