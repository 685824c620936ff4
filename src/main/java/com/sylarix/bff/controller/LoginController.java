/*
 * Logs a user in through an external single sign-on service and builds permission-filtered menus
 * for form designs. login posts the username and an MD5 of the password to the SSO base URL. If a
 * ticket comes back, it exchanges the ticket for the SSO user and attaches the local login user to
 * the reply. The menu endpoints all go through getFormResources, which asks isFlowFormPageValid
 * about each page type ("create", "processor", "view"). Only forms with at least one permitted
 * page appear. The mobile endpoints never include the search-list page; the plain menu endpoint
 * does.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.sylarix.bff.LoginAO;
import com.sylarix.config.UrlBuild;
import com.sylarix.core.helpers.FormDesignCoverter;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormMenu;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.form.user.service.LoginUserService;
import com.sylarix.formflow.vo.LoginUserVO;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedUtils;
import com.sylarix.resource.handle.sysroleauthorized.FlowFormSysRoleAuthorizedGenerator;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 登录模块
 */
@RestController
@Api(tags = "登录模块接口")
public class LoginController {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    /**
     * Base URL that is put in front of the SSO paths "/app/ticket/login" and "/ticket/authTicket";
     * the property is optional, and when it is unset the default after the colon is used.
     */
    @Value("${sso.ssoService:}")
    private String ssoService;

    @Autowired
    public UrlBuild urlBuild;

    @Autowired
    private FormDesignService formDesignService;

    @Autowired
    private LoginUserService loginUserService;

    @RequestMapping("/apis/intellisense-form/login")
    @ApiOperation(value = "登录模块")
    public ResponseEntity login(@RequestBody LoginAO loginAO) {

        String username = loginAO.getUsername();
        String password = loginAO.getPassword();

        Map<String, Object> param = new HashMap<>();

        log.info("输入的用户名{}", username);

        param.put("username", username);
        // The password goes to the SSO service only as its MD5 hex digest, not as entered.
        param.put("password", SecureUtil.md5(password));

        String response = HttpUtil.post(ssoService + "/app/ticket/login", param);
        JSONObject result = JSONObject.parseObject(response);
        // This flag picks the reply: true returns 200 with the SSO result (maybe enriched below),
        // false returns 400 whose body is the SSO "msg" text.
        boolean status = result.getBoolean("status");

        if (status) {
            //判断是否有ticket
            String ticket = result.getString("ticket");

            // With a ticket, a second call exchanges it for the SSO user, and that user's "userid"
            // is used to load the local LoginUserVO as "userInfo". Without a ticket, the SSO reply
            // is returned unchanged.
            if (StrUtil.isNotEmpty(ticket)) {
                Map<String, Object> ssoParam = new HashMap<>();
                ssoParam.put("ticket", ticket);
                String responseStr = HttpUtil.post(ssoService + "/ticket/authTicket", ssoParam);
                JSONObject userObject = JSONObject.parseObject(responseStr);
                // When the ticket exchange reports an error, the login result is dropped and a 400
                // with a fixed message is returned instead.
                if (userObject.getBoolean("error")) {
                    return ResponseEntity.badRequest().body("获取用户信息失败");
                }
                JSONObject userInfo = userObject.getJSONObject("user");
                // This is the one-argument lookup by user id; the menu methods below use the
                // (userId, deptId) overload.
                LoginUserVO user = loginUserService.getLoginUser(userInfo.getString("userid"));
                result.put("userInfo", user);

                return ResponseEntity.ok(result);
            }
            return ResponseEntity.ok(result);
        } else {
            return ResponseEntity.badRequest().body(result.getString("msg"));
        }

    }

    /**
     * @param currentUser
     * @param form
     * @param includeSearchList 是否包含查询列表
     * @return Stream<FormMenu>
     */
    public Stream<FormMenu> getFormResources(LoginUserVO currentUser, FormDesign form, boolean includeSearchList) {
        // Builds one top node whose id is the form id, with one child per permitted page. For
        // example, form "f1" whose user passes only the "processor" check gets children
        // "f1_todo-list" and "f1_done-list". It returns a Stream so callers can flatMap across
        // forms.
        String formDesignId = form.getId();
        // 顶层节点
        FormMenu formResource = new FormMenu();
        formResource.setId(formDesignId);
        formResource.setTitle(form.getTitle());
        formResource.setFormDesignId(formDesignId);
        // 子节点
        List<FormMenu> subResources = Lists.newArrayList();
        // The list is attached before it is filled, so the adds below show up in the node through
        // the same list reference.
        formResource.setResources(subResources);

        // 草稿列表
        if (isFlowFormPageValid("create",form,currentUser)) {
            subResources.add(new FormMenu(formDesignId + "_draft-list", "草稿列表", formDesignId));
        }
        // 待办列表、已办列表
        if (isFlowFormPageValid("processor",form,currentUser)) {
            subResources.add(new FormMenu(formDesignId + "_todo-list", "待办列表", formDesignId));
            subResources.add(new FormMenu(formDesignId + "_done-list", "已办列表", formDesignId));
        }
        // 查询列表
        if (includeSearchList) {
            // The "view" permission is checked only when the caller asks for the search list.
            if (isFlowFormPageValid("view",form,currentUser)) {
                subResources.add(new FormMenu(formDesignId + "_search-list", "查询列表", formDesignId));
            }
        }
        // A form with no permitted page yields an empty stream, so it disappears from every menu
        // built from this method.
        if (subResources.size() > 0) {
            return Stream.of(formResource);
        } else {
            return Stream.empty();
        }
    }

    /**
     * @param userId
     * @param deptId
     * @param formDesignId
     * @param includeSearchList 是否包含查询列表
     * @return
     */
    public List<FormMenu> getFormMenus(String userId, String deptId, String formDesignId,boolean includeSearchList) {
        // 构建当前登录用户的信息，供按权限控制使用
        LoginUserVO currentUser = loginUserService.getLoginUser(userId, deptId);
        // The Optional from find becomes a stream of zero or one form, so the list holds at most
        // one top node, and an unknown id gives an empty list.
        return formDesignService.find(formDesignId)
                .map(Stream::of).orElse(Stream.empty())
                .flatMap(formDesign -> getFormResources(currentUser, formDesign,includeSearchList))
                .collect(Collectors.toList());
    }

    @RequestMapping("/apis/intellisense-form/mobile/forms")
    @ApiOperation(value = "获取当前用户有权限看到的表单（移动端专用）", notes = "会过滤掉查询权限")
    public ResponseEntity<List<FormMenu>> getAllFormsOfCurrentUser(@RequestParam("userId") String userId,
                                                                   @RequestParam("deptId") String deptId) {
        // 构建当前登录用户的信息，供按权限控制使用
        LoginUserVO currentUser = loginUserService.getLoginUser(userId, deptId);

        // Each published form is expanded without the search list. Each top node is then rebuilt
        // from only its id, title and formDesignId, so its children are not passed on. Nodes with
        // an empty title are dropped.
        List<FormMenu> formMenus = formDesignService.findAllPublishedForms()
                .stream()
                .flatMap(form -> getFormResources(currentUser, form,false))
                .map(formMenu -> new FormMenu(formMenu.getId(), formMenu.getTitle(), formMenu.getFormDesignId()))
                .filter(formMenu -> !StringUtils.isEmpty(formMenu.getTitle()))
                .collect(Collectors.toList());

        return ResponseEntity.ok(formMenus);
    }

    @RequestMapping("/apis/intellisense-form/mobile/form-menus")
    @ApiOperation(value = "获取当前用户指定表单有权限看到的菜单（移动端专用）", notes = "会过滤掉查询列表")
    public ResponseEntity<List<FormMenu>> getFormMenusOfCurrentUser(@RequestParam("userId") String userId,
                                                                    @RequestParam("deptId") String deptId,
                                                                    @RequestParam("formDesignId") String formDesignId) {
        return ResponseEntity.ok(getFormMenus(userId, deptId, formDesignId, false));
    }

    @RequestMapping("/apis/intellisense-form/menu")
    @ApiOperation("获取用户拥有某表单设计接口")
    public ResponseEntity<List<FormMenu>> getMenuList(String userId, String deptId, String formDesignId) {
        // This is the only endpoint here that passes true and so can include the search-list page.
        return ResponseEntity.ok(getFormMenus(userId, deptId, formDesignId,true));
    }

    /**
     * 判断表单表页是否有权限
     * @param rlsyType
     * @param formDesign
     * @param currentUser
     * @return
     */
    public boolean isFlowFormPageValid(String rlsyType,FormDesign formDesign,LoginUserVO currentUser){
        // The RlsyInfo carries only the page type. The generator combines it with the flow configs
        // converted from the form design to produce the permission items, which are checked
        // against the user.
        RlsyInfo draftRlsy=new RlsyInfo();
        draftRlsy.setType(rlsyType);
        try {
            List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);
            AuthorizedGenerator gen=new FlowFormSysRoleAuthorizedGenerator(draftRlsy,flowConfigs,formDesign);
            return AuthorizedUtils.isPermissionValid(gen.getFormPermissionItems(),currentUser);
        }catch (RuntimeException exception){
            return false;
        }
    }
}
