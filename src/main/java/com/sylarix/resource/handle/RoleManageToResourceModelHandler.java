/*
 * Builds the ResourceModel for an app's role-authorization page from a loosely typed JSON request.
 * The navigation position and the permission are read by serializing entries of para back to JSON
 * and parsing them into NavigationPosition and FormPermission. A single view-type role, named
 * after the app, is bound to the position code and authorized from that permission. On update, the
 * stored position code and roles are reused and authorized again. The system id comes from
 * configuration rather than from the request.
 */
package com.sylarix.resource.handle;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Authorized;
import com.sylarix.core.model.rescource.ResourceModel;
import com.sylarix.core.model.rescource.ResourcePosition;
import com.sylarix.core.model.rescource.RlsyInfo;
import com.sylarix.resource.handle.sysroleauthorized.AuthorizedGenerator;
import com.sylarix.resource.handle.sysroleauthorized.NoFlowFormSysRoleAuthorizedGenerator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RoleManageToResourceModelHandler {

    /**
     * Injected from the configs.systemId property and used as the subId of every model this
     * handler builds.
     */
    @Value("${configs.systemId}")
    private String sysId;

    /**
     * 角色授权页面转资源模型
     *
     * @param para
     * @return
     */
    public ResourceModel roleManageToResourceModel(JSONObject para, ResourceModel existResourceModel) {
        // appId feeds both the page URL and the model's workId. A missing key gives null, which
        // appears in the URL as the text 'null'.
        String appId = para.getString("appId");
        ResourceModel resourceModel = new ResourceModel();
        // 初始化resourceModel
        initResourceModel(para, resourceModel);
        // 路由信息
        NavigationPosition navigationPostison = JSONObject.parseObject(
                JSONObject.toJSONString(para.get("navigationPosition")), NavigationPosition.class);
        // position节点
        ResourcePosition position = new ResourcePosition();
        // navigationPostison is a new object parsed from a JSON copy of para's navigationPosition,
        // so the code set on it later does not change para itself.
        position.setResourceId(navigationPostison.getReference());
        position.setOrder(navigationPostison.getPosition());
        position.setUrl("/intellisense-form/roleManager/" + appId + "/authorization");
        position.setName("角色授权");
        // The page has no child menus in either branch.
        position.setResources(Lists.newArrayList());
        // 角色列表
        List<RlsyInfo> rlsyInfos = null;
        // Update path: only the position code and the roles are reused; the existing model must
        // hold both, and the role list must not be null.
        if (existResourceModel != null) {
            // 沿用已有的position编码
            position.setCode(existResourceModel.getPosition().getCode());

            //处理修改，更新角色编码
            rlsyInfos = existResourceModel.getRlsyConfig();
            for (RlsyInfo rlsyInfo : rlsyInfos) {
                processNode(rlsyInfo, para, position);
            }
        } else {
            position.setCode(IdUtil.simpleUUID());
            rlsyInfos = processCreateRlsyInfo(para, position);
        }
        // Only the parsed copy receives the code; its ext is read on the next lines.
        navigationPostison.setCode(position.getCode());
        resourceModel.setPosition(position);
        // Overrides the 'roleManage' ext set in initResourceModel, because this setter runs later.
        resourceModel.setExt(navigationPostison.getExt());

        resourceModel.setRlsyConfig(rlsyInfos);
        return resourceModel;
    }

    /**
     * 初始化ResourceModel
     *
     * @param json
     * @param resourceModel
     */
    private void initResourceModel(JSONObject json, ResourceModel resourceModel) {
        resourceModel.setFlowId(IdUtil.simpleUUID());
        resourceModel.setWorkId(json.getString("appId"));
        resourceModel.setWorkName("角色授权");
        resourceModel.setTitle("角色授权");
        // subId comes from the configured sysId field, not from para.
        resourceModel.setSubId(sysId);
        resourceModel.setExt("roleManage");
        resourceModel.setApplyUserId(json.getString("userId"));
        resourceModel.setApplyUserName(json.getString("userName"));
        resourceModel.setApplyDeptId(json.getString("deptId"));
        resourceModel.setApplyDeptName(json.getString("deptName"));
        resourceModel.setTime(DateTime.now().toString(DatePattern.NORM_DATETIME_PATTERN));
    }

    /**
     * 处理角色授权
     *
     * @param rlsyInfo
     * @param para
     * @param position
     */
    private void processNode(RlsyInfo rlsyInfo, JSONObject para, ResourcePosition position) {
        // The permission is parsed from para again for each role, so all roles get the same
        // authorization input.
        FormPermission formPermission = JSONObject.parseObject(
                JSONObject.toJSONString(para.get("permission")), FormPermission.class);
        AuthorizedGenerator generator = new NoFlowFormSysRoleAuthorizedGenerator(formPermission);
        Authorized authorized = generator.gen();

        // 更新编码
        rlsyInfo.setResourceCode(rlsyInfo.getResourceCode());
        List<String> resourceCodeList = Lists.newArrayList();
        // Each role ends up bound to exactly this one position code.
        resourceCodeList.add(position.getCode());
        rlsyInfo.setResourceCode(resourceCodeList);
        rlsyInfo.setAuthorized(authorized);
    }

    /**
     * 角色生成
     *
     * @param para
     * @param position
     */
    private List<RlsyInfo> processCreateRlsyInfo(JSONObject para, ResourcePosition position) {
        List<RlsyInfo> rlsyInfos = new ArrayList<>();
        RlsyInfo createRlsyInfo = new RlsyInfo();
        createRlsyInfo.setRlsyCode(IdUtil.simpleUUID());
        // With appName 'HR' the role name is 'HR业务角色管理角色'; a missing appName gives 'null' as the
        // prefix.
        createRlsyInfo.setRlsyName(para.getString("appName") + "业务角色管理角色");
        createRlsyInfo.setType("view");
        rlsyInfos.add(createRlsyInfo);

        //处理角色授权
        rlsyInfos.forEach(rlsy -> processNode(rlsy, para, position));
        // Returns a list holding only the one new role.
        return rlsyInfos;
    }

}
