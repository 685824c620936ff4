/*
 * Exposes role management over HTTP under a fixed path prefix: each handler logs its inputs, hands
 * the work to FormRoleService or RoleAuthorizationService and returns the result in a 200
 * response. The controller keeps no state of its own; the two injected services do every lookup
 * and write. Deletion is the one handler that chains the services: it asks the authorization
 * service about the role first and only calls delete when that check answers "1".
 */
package com.sylarix.bff.controller;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.model.CheckRoleNameRequest;
import com.sylarix.core.model.rescource.RoleAuthModel;
import com.sylarix.core.service.FormRoleService;
import com.sylarix.core.service.RoleAuthorizationService;
import com.sylarix.data.model.FormRole;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 角色管理
 **/
@RestController
@RequestMapping("/apis/intellisense-form/roleManage")
public class FormRoleController {

    private static final Logger log = LoggerFactory.getLogger(FormRoleController.class);

    @Autowired
    private FormRoleService formRoleService;

    @Autowired
    private RoleAuthorizationService roleAuthorizationService;

    /**
     * Returns the service's Collection as it comes, with no element type declared, so the JSON
     * shape depends on what the service puts in it.
     */
    @GetMapping("getDeptLevel")
    public ResponseEntity getDeptLevel(@RequestParam String pkdeptid){
        log.info("getDeptLevel方法入参：pkdeptid:"+pkdeptid);
        Collection list = formRoleService.getDeptLevel(pkdeptid);
        return  ResponseEntity.ok(list);
    }

    /**
     * All three parameters are required by Spring's default, so a request missing any of them gets
     * a 400 before this method runs.
     */
    @GetMapping("query")
    public ResponseEntity roleList(@RequestParam String appId,@RequestParam String roleName,@RequestParam String code){
        log.info("roleList的方法入参：appId："+appId+
                " roleName:"+roleName+
                " code:"+code);
        Iterable<FormRole> formRoleList = formRoleService.list(appId,roleName,code);
        return ResponseEntity.ok(formRoleList);
    }

    /**
     * Responds with the same object it handed to the service rather than a record reloaded after
     * the write.
     */
    @PostMapping("save")
    public ResponseEntity save(@RequestBody FormRole formRole){
        log.info("save方法入参："+"formRole:"+formRole.toString());
        formRoleService.save(formRole);
        return ResponseEntity.ok(formRole);
    }

    /**
     * Like save, it echoes the request body back after the service call and does not re-read the
     * stored role.
     */
    @PostMapping("update")
    public ResponseEntity update(@RequestBody FormRole formRole){
        log.info("update方法入参："+"formRole:"+formRole.toString());
        formRoleService.update(formRole);
        return ResponseEntity.ok(formRole);
    }

    @GetMapping("getById/{id}")
    public ResponseEntity getById(@PathVariable String id){
        log.info("getById方法入参："+"id:"+id);
        FormRole formRole = formRoleService.getById(id);
        return ResponseEntity.ok(formRole);
    }

    /**
     * The status string goes back to the client whether or not the delete ran, so the caller
     * learns from it if the role was removed.
     */
    @PostMapping("delete/{id}")
    public ResponseEntity deletById(@PathVariable String id){
        log.info("deletById方法入参："+"id:"+id);
        String status = roleAuthorizationService.checkAuthByRoleId(id);
        log.info("是否有授权信息：status:"+status);
        // Putting the literal first means a null status is treated like any other non-"1" value:
        // nothing is deleted and no exception is thrown.
        if("1".equals(status)){
            //没有授权信息,调用删除方法
            formRoleService.delete(id);
        }
        return ResponseEntity.ok(status);
    }

    @GetMapping("getByDeptId")
    public ResponseEntity getRoleInfoByDeptId(@RequestParam String deptid,@RequestParam String appId){
        log.info("getByDplvId方法入参："+"deptid:"+deptid+" appId:"+appId);
        List<FormRole> list = formRoleService.findByAppIdDeptlevel(deptid,appId);
        return ResponseEntity.ok(list);
    }
    /**
     * Unlike the other handlers it logs nothing; the four fields are passed in the order dplvId,
     * roleName, roleId, deptid, and the service's status string is returned as the body.
     */
    @PostMapping("checkRoleName")
    public ResponseEntity checkRoleName(@RequestBody CheckRoleNameRequest request){
        String dplvId = request.getDplvId();
        String roleName = request.getRoleName();
        String roleId = request.getRoleId();
        String deptid = request.getDeptid();
        String status = formRoleService.checkRoleName(dplvId,roleName,roleId,deptid);
        return ResponseEntity.ok(status);
    }

    @PostMapping("pub")
    public ResponseEntity pub (@RequestBody JSONObject para){
        // The whole JSON body is written to the log, so large publish payloads produce equally
        // large log lines.
        log.info("pub方法入参："+"para:"+para.toJSONString());
        JSONObject result = formRoleService.pub(para);
        return ResponseEntity.ok(result);
    }

    @GetMapping("getPubInfo")
    public ResponseEntity getPubInfo(@RequestParam String appId){
        log.info("getPubInfo方法入参："+"appId:"+appId);
        RoleAuthModel result = formRoleService.getPubInfo(appId);
        return ResponseEntity.ok(result);
    }
}
