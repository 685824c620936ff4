/*
 * Manages form designs and the per-record data permissions derived from them. Most design
 * operations pass straight to FormDesignDao, while save also registers brand-new forms that carry
 * an application id with ApplicationMenuService. The permission methods build lists of
 * SinoformDataPerm records with subject types "user", "dept" and "superDept": the users come from
 * the current user, from user-picker fields in the form data, or from next workflow node users in
 * a request parameter. Department ids collected from those users become "dept" records and are
 * expanded through ResourceManager into "superDept" records for every ancestor.
 * saveSinoformDataPerm then drops records that already exist and persists the rest through
 * DataProcessInterface.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.dao.SequenceTypeDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.SelectedUsers;
import com.sylarix.core.model.SequenceType;
import com.sylarix.core.model.SinoformDataPerm;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;
import com.sylarix.formflow.manager.UiasManager;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.resource.manager.ResourceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 表单设计服务实现
 */
@Service
public class FormDesignServiceImpl implements FormDesignService {

    @Autowired
    private FormDesignDao formDesignDao;

    @Autowired
    private ApplicationMenuService applicationMenuService;

    @Autowired
    private SequenceTypeDao sequenceTypeDao;

    @Autowired
    private UiasManager uiasManager;

    /**
     * Reads existing permission records and writes new ones; saveSinoformDataPerm uses both.
     */
    @Autowired
    private DataProcessInterface dataProcessInterface;

    /**
     * Supplies the ancestor department ids that getSuperDeptPerm turns into "superDept" records.
     */
    @Autowired
    private ResourceManager resourceManager;

    @Override
    public FormDesign save(FormDesign formDesign) {
        // 处理如果是新建表单
        boolean isSave = formDesign.getId() == null;

        // The null-id test above has to run before this save, because after the save the id may be
        // filled. Only a form that is new to this call and has an application id gets a menu
        // entry, so re-saving an existing form adds no second menu item.
        formDesignDao.save(formDesign);

        if (isSave && formDesign.getApplicationId() != null) {
            // 如果应用id不为空，则添加应用菜单信息
            applicationMenuService.addForm(formDesign);
        }

        return formDesign;
    }

    @Override
    public Optional<FormDesign> find(String id) {
        // A null or empty id returns an empty Optional without querying the DAO.
        if (StringUtils.isEmpty(id)) {
            return Optional.empty();
        }

        return formDesignDao.findById(id);
    }

    @Override
    public void rename(String formDesignId, String newName) {
        formDesignDao.updateTitleById(formDesignId, newName);
    }

    @Override
    public Iterable<FormDesign> findByUserId(String userId) {
        return formDesignDao.findByCreateUserId(userId);
    }

    @Override
    public void delete(String id) {
        formDesignDao.deleteById(id);
    }

    @Override
    public Iterable<FormDesign> findByApplicationId(String applicationId) {
        return formDesignDao.findByApplicationId(applicationId);
    }

    @Override
    public Iterable<FormDesign> findByCreateUserIdAndApplicationIdNotExists(String userId) {
        return formDesignDao.findByCreateUserIdAndApplicationIdIsNull(userId);
    }

    @Override
    public Iterable<FormDesign> findByApplicationIdAndPublishStatus(String id, Boolean status) {
        return formDesignDao.findByApplicationIdAndPublishStatus(id, status);
    }

    @Override
    public void updateSerialNumber(BasicDBObject formConfig) {
        if (formConfig != null && formConfig.containsField("items")) {
            // The formConfig object is changed in place, so the caller's configuration receives
            // the new sequence type ids.
            List<Map<String, Object>> items = (List<Map<String, Object>>) formConfig.get("items");
            // Every item whose type is "serialNumber" gets a newly saved SequenceType, whether or
            // not it already holds a sequenceTypeId.
            List<Map<String, Object>> serialNumberList = items.stream().filter(a -> "serialNumber".equals(a.get("type"))).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(serialNumberList)) {
                serialNumberList.forEach(a -> {
                    SequenceType sequenceType = new SequenceType();
                    sequenceType.setCreateTime(new Date());
                    sequenceType.setTitle(a.get("title").toString());
                    sequenceTypeDao.save(sequenceType);
                    // The id is read after the DAO save and written back into the item map, which
                    // links the form field to its sequence.
                    a.put("sequenceTypeId", sequenceType.getId());
                });
            }
        }
    }


    @Override
    public String getResourceId(FormDesign formDesign) {
        String code = formDesign.getNavigationPosition().getCode();
        JSONObject resourceResult = uiasManager.getResourceId(formDesign.getId(), code);
        String status = resourceResult.getString("status");
        // Only a status of "1" counts as success; any other value, including a missing one, throws
        // with the returned msg.
        if (!"1".equals(status)) {
            throw new FormException("获取资源id出错，错误原因:" + resourceResult.getString("msg"));
        }
        String resourceId = resourceResult.getString("resourceId");
        // The resource id is stored on the navigation position and the whole form is saved again,
        // so later reads see it.
        formDesign.getNavigationPosition().setResourceId(resourceId);
        this.formDesignDao.save(formDesign);
        return resourceId;
    }

    /**
     * A null or empty list does nothing. Existing records are looked up by form design, data id
     * and the subject ids in the new list. removeAll relies on SinoformDataPerm equality and
     * changes the passed list; duplicates inside the new list are not collapsed.
     */
    public void saveSinoformDataPerm(List<SinoformDataPerm> newPermList, String formDesignId, String dataId ) {
        if (newPermList != null && !newPermList.isEmpty()) {
            // 获取已经存在的数据
            List<SinoformDataPerm> oldPermList = this.dataProcessInterface.findSinoformDataPermByFormDesignId(formDesignId, dataId,
                    newPermList.stream().map(perm -> perm.getSubjectId()).collect(Collectors.toList()));
            // 过滤掉已经存在的数据
            newPermList.removeAll(oldPermList);
            // 把新的数据保存入库
            this.dataProcessInterface.saveSinoformDataPerm(newPermList);
        }
    }


    @Override
    public void saveCurrentUserSinoformDataPerm(String formDesignId, String formValueId, String userId, String deptId, boolean isIncludeLeaders) {
        List<SinoformDataPerm> sinoformDataPermList = this.getCurrentUserPermList(formDesignId, formValueId, userId, deptId, isIncludeLeaders);
        saveSinoformDataPerm(sinoformDataPermList, formDesignId, formValueId);
    }

    @Override
    public void saveFormSelectUsersSinoformDataPerm(FormDesign formDesign, FormValue formValue, String queryTime) {
        saveSinoformDataPerm(this.getFormSelectUsersPermList(formDesign, formValue, queryTime), formDesign.getId(), formValue.getId());
    }

    @Override
    public void saveNextUsersAndFormSelectedPerm(FormDesign formDesign, FormValue formValue, JSONObject param, String queryTime) {
        List<SinoformDataPerm> permList = new ArrayList<>();
        // Both lists are merged first so one existence lookup and one save cover them.
        permList.addAll(this.getNextUsersPermList(formDesign, formValue, param, queryTime));
        permList.addAll(this.getFormSelectUsersPermList(formDesign, formValue, queryTime));
        saveSinoformDataPerm(permList, formDesign.getId(), formValue.getId());
    }

    /**
     * Expects param.node as a three-level tree, for example
     * node=[{nodes:[{nodes:[{id:"u1",deptId:"d1"}]}]}], which yields user u1, dept d1 and a
     * superDept record for each ancestor of d1. A flatMap that returns null is treated as an empty
     * stream, so a level without "nodes" simply contributes nothing.
     */
    public List<SinoformDataPerm> getNextUsersPermList(FormDesign formDesign, FormValue formValue, JSONObject param, String queryTime) {
        final List<String> deptIdList = new ArrayList<>();
        List<SinoformDataPerm> permList = new ArrayList<>();
        JSONArray node = param.getJSONArray("node");
        permList.addAll(node.stream().map(nodeJsonObject -> JSON.toJSON(nodeJsonObject))
                // 第一层打平，取第一层的nodes
                .flatMap(jsonObject -> ((JSONObject) jsonObject).getJSONArray("nodes") == null ? null : ((JSONObject) jsonObject).getJSONArray("nodes").stream())
                .map(nodeJsonObject -> nodeJsonObject == null ? null : JSON.toJSON(nodeJsonObject))
                // 第二层打平，取第二层的nodes
                .flatMap(jsonObject -> ((JSONObject) jsonObject).getJSONArray("nodes") == null ? null : ((JSONObject) jsonObject).getJSONArray("nodes").stream())
                .map(nodeJsonObject -> JSON.toJSON(nodeJsonObject))
                // 第三层遍历，取第三层的userId,也就是人员的id,在取人员的部门id时，还要将人员的部门id记录，用于查询权限
                .map(jsonObject -> {
                    // deptIdList is filled as a side effect of this map. The stream is lazy, so
                    // the dept records below see these ids only because collect has already run.
                    deptIdList.add(((JSONObject) jsonObject).getString("deptId"));
                    return new SinoformDataPerm(null, formValue.getId(), "user", formDesign.getId(), ((JSONObject) jsonObject).getString("id"));
                }).collect(Collectors.toList()));
        // 添加人员部门数据
        permList.addAll(deptIdList.stream().map(deptId -> new SinoformDataPerm(null, formValue.getId(), "dept", formDesign.getId(), deptId)).collect(Collectors.toList()));
        // 下一节点人员的上级部门权限
        permList.addAll(getSuperDeptPerm(deptIdList, formValue.getId(), formDesign.getId()));
        return permList;
    }

    /**
     * An item qualifies when queryPermission is true, when queryTime is empty or equals the item's
     * queryTime, and when the form data holds a value under the item's id.
     */
    public List<SinoformDataPerm> getFormSelectUsersPermList(FormDesign formDesign, FormValue formValue, String queryTime) {
        final List<String> deptIdList = new ArrayList<>();
        List<SinoformDataPerm> permList = new ArrayList<>();
        // items read from MongoDB or a request body are plain maps
        List<Document> items = ((List<Map<String, Object>>) formDesign.getFormConfig().get("items")).stream().map(Document::new).collect(Collectors.toList());
        // 添加人员数据
        permList.addAll(items.stream()
                // 过滤出来选择人员控件，并且要填写时间
                .filter(item -> item.containsKey("queryPermission") && item.getBoolean("queryPermission")
                        && (StringUtils.isEmpty(queryTime) || queryTime.equals(item.getString("queryTime"))) && JSON.parseObject(formValue.getData().toJson()).getString(item.getString("id")) != null)
                .flatMap(item -> {
                    // 获取选择的人员信息
                    String selectedUsersJSON = JSON.parseObject(formValue.getData().toJson()).getString(item.getString("id"));
                    // The stored value is JSON of SelectedUsers; its ids become "user" records and
                    // its deptIds feed the dept and ancestor records.
                    SelectedUsers selectedUsers = JSON.parseObject(selectedUsersJSON, SelectedUsers.class);
                    // 添加指定人员的所在部门的权限
                    deptIdList.addAll(selectedUsers.getDeptIds());
                    return selectedUsers.getIds().stream();
                })
                //map成一个表单权限对象
                .map(selectedUserId -> new SinoformDataPerm(null, formValue.getId(),
                        "user", formDesign.getId(), selectedUserId)).collect(Collectors.toList()));
        // 添加人员部门数据
        permList.addAll(deptIdList.stream().map(deptId -> new SinoformDataPerm(null, formValue.getId(), "dept", formDesign.getId(), deptId)).collect(Collectors.toList()));
        // 选择人员的上级部门权限
        permList.addAll(getSuperDeptPerm(deptIdList, formValue.getId(), formDesign.getId()));
        return permList;
    }

    /**
     * Each department expands to all of its ancestors. Two departments that share an ancestor
     * produce repeated records, which saveSinoformDataPerm does not collapse.
     */
    private List<SinoformDataPerm> getSuperDeptPerm(List<String> deptIdList, String formValueId, String formDesignId) {
        // 上级部门权限
        return deptIdList.stream().flatMap(deptId -> resourceManager.getAncestorDeptStr(deptId).stream()).map(deptId -> new SinoformDataPerm(null, formValueId, "superDept", formDesignId, deptId)).collect(Collectors.toList());
    }

    private List<SinoformDataPerm> getCurrentUserPermList(String formDesignId, String formValueId, String userId, String deptId, boolean isIncludeLeaders) {
        List<SinoformDataPerm> sinoformDataPermList = new ArrayList<>();
        // The given user always gets a record. Only when isIncludeLeaders is set are the user's
        // department and its ancestors added as well.
        sinoformDataPermList.add(new SinoformDataPerm(null, formValueId, "user", formDesignId, userId));
        if (isIncludeLeaders) {
            sinoformDataPermList.add(new SinoformDataPerm(null, formValueId, "dept", formDesignId, deptId));
            List<String> deptIdList = new ArrayList<>();
            deptIdList.add(deptId);
            sinoformDataPermList.addAll(getSuperDeptPerm(deptIdList, formValueId, formDesignId));
        }
        return sinoformDataPermList;
    }

    /**
     * 保存数据权限
     */
    @Override
    public void saveNoFlowDataPerm(FormDesign formDesign, FormData formData, String userId, String deptId) {
        FormValue formValue = new FormValue();
        // Wraps the FormData in a FormValue so the same select-user logic used for workflow data
        // applies. Passing null as queryTime lets every queryPermission item through the time
        // filter.
        formValue.setData(formData.getFormValues());
        formValue.setId(formData.getId());
        // isIncludeLeaders is fixed to true, so the department and all its ancestors always get
        // access here.
        saveCurrentUserSinoformDataPerm(formDesign.getId(), formValue.getId(), userId, deptId, true);
        this.saveFormSelectUsersSinoformDataPerm(formDesign, formValue, null);
    }

    @Override
    public void removeByApplicationId(String applicationId) {
        formDesignDao.removeByApplicationId(applicationId);
    }

    @Override
    public List<FormDesign> findAllPublishedForms() {
        // Returns only forms that have no application id and are published.
        return formDesignDao.findByApplicationIdIsNullAndPublishStatus(true);
    }
}
