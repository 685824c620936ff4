/*
 * Handles role authorization by delegating to RoleAuthorizationService. It saves a user's
 * application roles, lists the users who hold a role (filtered by user and department name), and
 * lists a user's roles within one application.
 */
package com.sylarix.bff.controller;

import com.alibaba.fastjson.JSONArray;
import com.sylarix.core.approles.models.SaveUserAppRolesRequest;
import com.sylarix.core.service.RoleAuthorizationService;
import com.sylarix.data.model.FormRole;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/roleAuthorization")
@Api(tags = "角色授权接口")
public class RoleAuthorizationController {

    private static final Logger log = LoggerFactory.getLogger(RoleAuthorizationController.class);

    @Autowired
    RoleAuthorizationService roleAuthorizationService;

    @PostMapping("save")
    @ApiOperation("角色授权信息保存")
    public ResponseEntity save(@RequestBody SaveUserAppRolesRequest request){
        boolean result = roleAuthorizationService.save(request);
        if (result) {
            // The service's boolean is the only outcome signal: true gives 200 and false gives
            // 500, both with an empty body.
            return ResponseEntity.ok().build();
        } else {
            return ResponseEntity.status(500).build();
        }
    }

    /**
     * All three parameters are required request parameters, so a request missing any of them, even
     * the name filters, is rejected before this method runs.
     */
    @GetMapping("getUserByRoleId")
    @ApiOperation("根据角色id获取拥有该角色的用户信息")
    public ResponseEntity getUserByRoleId(
            @RequestParam String roleId,
            @RequestParam String userName,
            @RequestParam String deptName
            ){
        log.info("getUserByRoleId方法入参：roleId:" + roleId + " userName:" + userName + " deptName:" +deptName);
        JSONArray list = roleAuthorizationService.getUserInfo(roleId, userName, deptName);
        return ResponseEntity.ok(list);
    }

    @GetMapping("getRoleInfoByUserId")
    @ApiOperation("根据应用id和用户id获取对应应用下该用户拥有的角色信息")
    public ResponseEntity getRoleInfoByUserId(
            @RequestParam String deptId,
            @RequestParam String appId,
            @RequestParam String userId
    ){
        log.info("getRoleInfoByUserId方法入参：deptId:" + deptId + " appId:" + appId + " userId:" + userId);
        // The service takes its arguments in the order deptId, userId, appId, which differs from
        // the order of the request parameters.
        List<FormRole> list = roleAuthorizationService.findRoleByUserIdAndAppId(deptId, userId, appId);
        return ResponseEntity.ok(list);
    }


}
