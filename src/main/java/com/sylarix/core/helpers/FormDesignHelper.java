/*
 * Static helpers that work on a FormDesign. They read its form items from the raw formConfig map
 * and flatten nested items in several ways. They choose one of its flow configs by workflow id or
 * by the user's department ancestry, and record that choice back on the form design. They also
 * compute a user's permission flags from user, department and role matches, and give fresh ids to
 * flow configs before they are stored again. The helpers assume the form design already holds at
 * least one flow config; compatibleFlowDesignConfigs fills flowConfigs from the single flowConfig
 * when the list is empty.
 */
package com.sylarix.core.helpers;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.FormPermission;
import com.sylarix.core.model.PermissionValue;
import com.sylarix.core.model.SelectedDept;
import com.sylarix.core.model.rescource.FormPermissionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Every method is static, so callers can use the class directly without an injected instance.
 */
@Component
public class FormDesignHelper {

    private static final Logger log = LoggerFactory.getLogger(FormDesignHelper.class);

    /**
     * 根据字段名获取表名
     *
     * @param formDesign
     * @return
     */
    public static String getTableName(FormDesign formDesign, String findFieldName) {
        // Stays null when no item has a matching fieldName.
        String tableName = null;
        // Each raw map is wrapped in a Document so that getString can be used; only top-level
        // items are searched, not the children of containers.
        List<Document> items = ((List<Map<String, Object>>) formDesign.getFormConfig().get("items")).stream().map(Document::new).collect(Collectors.toList());
        Optional<Document> needFieldOption = items.stream().filter(item -> findFieldName.equals(item.getString("fieldName"))).findFirst();
        if (needFieldOption.isPresent()) {
            // The first match wins; toString raises NullPointerException if the matched item has
            // no tableName entry.
            tableName = needFieldOption.get().get("tableName").toString();
        }
        return tableName;
    }

    /**
     * 查询父子关系字段
     *
     * @param formDesign
     * @return
     */
    public static List<Document> queryChildField(FormDesign formDesign) {
        // items read from MongoDB or a request body are plain maps
        List<Document> items = ((List<Map<String, Object>>) formDesign.getFormConfig().get("items")).stream().map(Document::new).collect(Collectors.toList());
        // Keeps only top-level items that have a "children" key, even if its value is empty.
        List<Document> childrenList = items.stream().filter(x -> x.containsKey("children")).collect(Collectors.toList());
        return childrenList;
    }

    /**
     * 获取流程配置信息
     *
     * @param workFlowId    工作流文档的id
     * @param currentNodeId 当前待办事项的节点id
     */
    public static FlowNode getCurrentFlowNode(FormDesign formDesign, String workFlowId, String currentNodeId) {
        // getCurrFlowConfigByWorkflowId falls back to the first config when the id does not match,
        // so the node is then looked up in that config; get() throws NoSuchElementException when
        // no node has currentNodeId.
        return getCurrFlowConfigByWorkflowId(formDesign, workFlowId).getNodes().stream().filter(node -> currentNodeId.equals(node.getId())).findAny().get();
    }

    public static Optional<FlowNode> getCurrentFlowNode(FlowConfig currFlowConfig, String currentNodeId) {
        // Returns an empty Optional instead of throwing when no node matches.
        return currFlowConfig.getNodes().stream().filter(node -> currentNodeId.equals(node.getId())).findAny();
    }

    public static FlowNode getDraftFlowNode(FlowConfig currFlowConfig) {
        // Throws NoSuchElementException when no node has type "startevent"; a node whose type is
        // null raises NullPointerException.
        return currFlowConfig.getNodes().stream().filter(node -> node.getType().equals("startevent")).findAny().get();
    }

    /**
     * 获取所有扁平化后的表单字段
     *
     * @return
     */
    public static List<FormItem> getFormItemList(FormDesign formDesign) {
        // The items are serialized to JSON and parsed back to turn raw maps into typed FormItem
        // objects with nested children.
        return flattenFormItemListList(JSONArray.parseArray(JSONObject.toJSONString(formDesign.getFormConfig().get("items")), FormItem.class));
    }

    /**
     * 递归遍历所有组件，包括容器子组件
     *
     * @param formItemList 表单元素集合
     * @return List<FormItem>
     */
    private static List<FormItem> flattenFormItemListList(List<FormItem> formItemList) {
        // Depth first, with a container placed after all its descendants. For example, container A
        // with children B and C, where C has child D, yields B, D, C, A.
        return formItemList.stream().flatMap(formItem -> CollUtil.isNotEmpty(formItem.getChildren()) ? Stream.concat(flattenFormItemListList(formItem.getChildren()).stream(), Stream.of(formItem))
                : Stream.of(formItem)).collect(Collectors.toList());
    }


    /**
     * 选择合适的流程
     *
     * @param formDesign
     * @param workflowId
     * @param ancestorDeptList
     * @return
     */
    public static FlowConfig selectFlowConfig(FormDesign formDesign, String workflowId, List<String> ancestorDeptList) {
        FlowConfig selectFlowConfig = null;
        if (StrUtil.isNotEmpty(workflowId)) {//带workflowid，直接拿到指定的flowConfig
            // workflowId must match a config's id here, otherwise the first config is used as a
            // fallback.
            selectFlowConfig = getCurrFlowConfigByWorkflowId(formDesign, workflowId);
        } else {
            selectFlowConfig = getCurrFlowConfig(formDesign, ancestorDeptList);
        }
        FlowConfig selectTempFlowConfig = selectFlowConfig;
        // Finds the raw Document behind the chosen typed config by comparing ids; get() below
        // throws if formDesign.getFlowConfigs() has no entry with that id.
        Optional<Document> flowConfigObject = formDesign.getFlowConfigs().stream().filter(item -> selectTempFlowConfig.getId().equals(item.getString("id"))).findFirst();
        Document document = flowConfigObject.get();
        // This put changes the Document inside formDesign's flowConfigs list, so the "_id" key
        // stays on that entry.
        document.put("_id", document.getString("id"));
        // Parsing the JSON gives a BasicDBObject separate from the Document. The raw view
        // (flowConfig) and the typed view (currentFlowConfig) are set to the same flow.
        formDesign.setFlowConfig(BasicDBObject.parse(flowConfigObject.get().toJson()));
        formDesign.setCurrentFlowConfig(selectFlowConfig);
        return selectFlowConfig;
    }


    /**
     * 获取当前流程配置
     *
     * @param flowConfigs
     * @param workFlowId
     * @return
     */
    public static BasicDBObject getCurrFlowConfig(List<Document> flowConfigs, String workFlowId) {
        // Returns null both for a null id and for an id that matches no entry.
        if (workFlowId == null) return null;
        Optional<Document> currFlowConfigOpt = flowConfigs.stream().filter(item -> workFlowId.equals(item.getString("id"))).findFirst();
        return currFlowConfigOpt.isPresent() ? BasicDBObject.parse(currFlowConfigOpt.get().toJson()) : null;
    }


    public static FlowConfig getCurrFlowConfig(FormDesign formDesign, List<String> ancestorDeptList) {
        // A null or empty conversion result is rejected below.
        List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);
        // 根据部门确定工作流
        log.info("根据部门祖先集合 ancestorDeptList：{}", JSON.toJSONString(ancestorDeptList));

        if (CollUtil.isEmpty(flowConfigs)) {
            log.error("flowConfigs 判断为空");
            throw new RuntimeException("flowConfigs 判断为空");
        }


        // With only one config, department matching is skipped, so ancestorDeptList is not read in
        // that case.
        if (flowConfigs.size() == 1) {
            log.info("flowConfigs 只有一个元素，直接采用第一个");
            return flowConfigs.get(0);
        }

        // Ancestors are tried in list order, and for each one every config is checked. The first
        // ancestor found in any config's deptScope decides the result. For example, with ancestors
        // [d3, d1], config X scoped to d1 and config Y scoped to d3, the result is Y.
        for (String deptId : ancestorDeptList) {
            for (FlowConfig f : flowConfigs) {
                List<SelectedDept> selectedDepts = f.getDeptScope();
                // A config with no department scope can only be chosen through the fallback below.
                if (CollUtil.isEmpty(selectedDepts)) continue;
                if (selectedDepts.stream().anyMatch(dept -> dept.getId().equals(deptId))) {
                    return f;
                }
            }
        }
        log.info("没有匹配到，默认取第一个");
        return flowConfigs.get(0);
    }


    public static FlowConfig getCurrFlowConfigByWorkflowId(FormDesign formDesign, String workflowId) {
        FlowConfig flowConfig = null;
        log.info("通过workflowId，获取符合的工作流。参数workflowId:{}", workflowId);
        //全部是转换过的 FlowDesign，并不是BSON，更不是document,把一个formDesign转成一个flowDesign集合
        List<FlowConfig> flowConfigs = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);

        if (CollUtil.isEmpty(flowConfigs)) {
            log.error("flowConfigs 判断为空");
            throw new RuntimeException("flowConfigs 判断为空");
        }

        // workflowId must be non-null here, because equals is called on it.
        Optional<FlowConfig> flowConfigOptional = flowConfigs.stream().filter(config -> workflowId.equals(config.getId())).findFirst();
        if (flowConfigOptional.isPresent()) {
            log.info("找到符合条件的flowDesing：{}", JSON.toJSON(flowConfigOptional.get()));
            return flowConfigOptional.get();
        }
        log.info("没有找到符合条件的flowDesing，默认返回第一个");
        // The caller gets no sign of whether the result was a real match or this fallback.
        return flowConfigs.get(0);
    }


    public static List<String> getAllWorkflowId(FormDesign formDesign) {
        List<String> allWorkflowIdList = new ArrayList<>();
        //动态获取工作流
        if (CollUtil.isNotEmpty(formDesign.getFlowConfigs())) {
            List<FlowConfig> flowConfigList = FormDesignCoverter.covertBSONToFlowConfigs(formDesign);
            if (CollUtil.isNotEmpty(flowConfigList)) {
                flowConfigList.forEach(config -> {
                    allWorkflowIdList.add(config.getId());
                });
            }
        } else {
            FlowConfig flowConfig = FormDesignCoverter.covertBSONToFlowConfig(formDesign);
            allWorkflowIdList.add(flowConfig.getId());
        }
        return allWorkflowIdList;
    }


    /**
     * 兼容老数据，如果flow_configs为空,flow_configs第一个元素来源于 flow_config
     *
     * @param formDesign
     */
    public static void compatibleFlowDesignConfigs(FormDesign formDesign) {
        // Only a null or empty flowConfigs list is filled; an existing list is left as is.
        if (CollUtil.isEmpty(formDesign.getFlowConfigs())) {
            List<Document> flowConfigs = new ArrayList<>();
            Document document = new Document();
            BasicDBObject flowConfigBasicDBObject = formDesign.getFlowConfig();
            // getFlowConfig() must be non-null here. Its top-level entries are copied into a new
            // Document, which becomes the list's only element.
            document.putAll(flowConfigBasicDBObject.toMap());
            flowConfigs.add(document);
            formDesign.setFlowConfigs(flowConfigs);
        }
    }

    /**
     * 该方法专门给 页签组件显示数据的使用；处理formItems中包含页签组件的数据时，获取里面的数据说明：
     * 由于后续成文需要获取到页签里面的组件配置信息，页签可无限嵌套，使用到递归的方式获取，
     * 递归方法 flattenChildren各个元素
     *
     * @param formItems
     * @return
     */
    public static Stream<FormItem> processtabGroup(List<FormItem> formItems) {
        // Only top-level items that are not subforms and have children contribute. Top-level leaf
        // items are dropped, and their containers themselves are never emitted.
        if (CollUtil.isNotEmpty(formItems)) {
            return formItems.stream()
                    //跳过子表
                    .filter(item -> !item.isSubform())
                    .filter(formItem -> formItem.getChildren() != null && !formItem.getChildren().isEmpty())
                    .flatMap(formItem -> flattenChildren(formItem.getChildren()));
        } else {
            return Stream.empty();
        }
    }

    public static Stream<FormItem> flattenChildren(List<FormItem> formItems) {
        // Unlike flattenFormItemListList, this emits only leaves. Subforms and container items are
        // dropped together with all their descendants, and any other item that has children is
        // replaced by its flattened children.
        return formItems
                .stream().filter(item -> !item.isSubform()).filter(item -> !item.isContainerItem())
                .flatMap(item -> {
                    if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                        return flattenChildren(item.getChildren());
                    }
                    return Stream.of(item);
                });

    }

    /**
     * 根据用户id，部门id，角色判断用户拥有的表单权限
     * 优先级：管理全部 > 管理自己（同时可提交）> 提交、查看、部门管理
     *
     * @param userId
     * @param deptId
     * @param roleList
     * @return
     */
    public static PermissionValue getPermissionValue(FormDesign formDesign, String userId, String deptId, List<String> roleList) {
        FormPermission formPermission = formDesign.getPermission();
        // Starts with every flag false, and each matching rule below turns flags on.
        PermissionValue permissionValue = PermissionValue.allFalse();
        //管理全部
        if (formPermission.getManageAll() != null && hasPermissionAll(userId, deptId, roleList, formPermission.getManageAll())) {
            // A manageAll match returns every flag as true right away, so the later rules are not
            // checked.
            permissionValue = PermissionValue.allTrue();
            return permissionValue;
        }
        //管理自己
        if (formPermission.getManageSelf() != null && hasPermissionAll(userId, deptId, roleList, formPermission.getManageSelf())) {
            // Manage-self also grants submit.
            permissionValue.setManageSelf(true);
            permissionValue.setSubmit(true);
        }
        //提交
        if (formPermission.getSubmit() != null && !permissionValue.isSubmit() && hasPermissionAll(userId, deptId, roleList, formPermission.getSubmit())) {
            permissionValue.setSubmit(true);
        }
        //查看
        if (formPermission.getView() != null && hasPermissionAll(userId, deptId, roleList, formPermission.getView())) {
            permissionValue.setView(true);
        }
        //当前部门管理人岗位
        if (formPermission.getDeptManagerViewerList() != null && hasPermissionAll(userId, deptId, roleList, formPermission.getDeptManagerViewerList())) {
            permissionValue.setManageDept(true);
        }

        return permissionValue;
    }

    private static boolean hasPermissionAll(String userId, String deptId, List<String> roleList, List<FormPermissionItem> formPermissionItemList) {
        // A single match of any kind is enough. For example, a list holding only a dept entry
        // equal to deptId grants the permission even if no role or user entry matches.
        return hasPermissionRole(formPermissionItemList, "role", roleList) || hasPermission(formPermissionItemList, "dept", deptId) || hasPermission(formPermissionItemList, "user", userId);
    }

    private static boolean hasPermission(List<FormPermissionItem> formPermissionItemList, String type, String value) {
        // value must be non-null if the list contains an entry of the given type, because equals
        // is called on it.
        return formPermissionItemList.stream()
                .filter(permissionItem -> type.equals(permissionItem.getType()))
                .anyMatch(permissionItem -> value.equals(permissionItem.getId()));
    }

    private static boolean hasPermissionRole(List<FormPermissionItem> formPermissionItemList, String type, List<String> roleList) {
        // A null or empty role list never matches.
        if (CollUtil.isNotEmpty(roleList)) {
            return formPermissionItemList.stream()
                    .filter(permissionItem -> type.equals(permissionItem.getType()))
                    .anyMatch(permissionItem -> roleList.contains(permissionItem.getId()));
        } else {
            return false;
        }
    }


    /**
     * 去掉 flowConfigs 的流程id，重新生成节点和连线的id，并更新连线引用的节点id
     *
     * @param flowConfigs
     */
    public static void updateIdFlowConfigs(List<Document> flowConfigs) {
        // Each config gets its own old-to-new id map, so a line is remapped only through nodes of
        // the same config.
        flowConfigs.forEach(flowConfig -> {
            ConcurrentHashMap nodeMap = new ConcurrentHashMap();
            // The config's own ids are removed, so the stored copy does not keep the old
            // identifiers.
            if (flowConfig.containsKey("flowConfigId")) flowConfig.remove("flowConfigId");
            if (flowConfig.containsKey("id")) flowConfig.remove("id");
            if (flowConfig.containsKey("nodes")) {
                // The cast requires the stored value to be an ArrayList at runtime.
                ArrayList<Document> nodes = (ArrayList<Document>) flowConfig.get("nodes");
                if (CollUtil.isNotEmpty(nodes)) {
                    nodes.stream().forEach(node -> {
                        String ordId = node.get("id", String.class);
                        String newId = UUID.randomUUID().toString();
                        node.put("id", newId);
                        // All nodes must be renamed before the lines are processed, because the
                        // lines look up their endpoints in this map.
                        nodeMap.put(ordId, newId);
                    });
                }
            }
            if (flowConfig.containsKey("lines")) {
                ArrayList<Document> lines = (ArrayList<Document>) flowConfig.get("lines");
                if (CollUtil.isNotEmpty(lines)) {
                    lines.stream().forEach(line -> {
                        line.put("id", UUID.randomUUID().toString());
                        if (line.containsKey("sourceRef")) {
                            // A sourceRef that points to no node of this config becomes null.
                            line.put("sourceRef", nodeMap.get(line.get("sourceRef")));
                        }
                        if (line.containsKey("targetRef")) {
                            line.put("targetRef", nodeMap.get(line.get("targetRef")));
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据表单和字段名获取字段信息
     *
     * @param formDesign    表单信息
     * @param findFieldName 字段名称
     * @return 表单字段信息
     */
    public static FormItem getFormFieldInfoByfieldName(FormDesign formDesign, String findFieldName) {
        // Searches only the list returned by getFormItems, not nested children, and returns null
        // when no field name matches.
        Optional<FormItem> first = formDesign.getFormItems().stream().filter(item -> findFieldName.equals(item.getFieldName())).findFirst();
        if (first.isPresent()) {
            return first.get();
        }
        return null;
    }


    /**
     * 根据id,当前节点id，获取 完整的当前流程节点
     *
     * @param formDesign
     * @param id         当前工作流id
     * @param wfleveid   当前工作节点id
     * @return
     */
    public static Document getFullFlowNode(FormDesign formDesign, String id, String wfleveid) {

        // Returns null when flowConfigs is empty or when no node in the chosen config has
        // wfleveid.
        if (CollUtil.isNotEmpty(formDesign.getFlowConfigs())) {
            Optional<Document> currentFlowConfigOptional = formDesign.getFlowConfigs().stream()
                    .filter(flowConfig -> id.equals(flowConfig.getString("id")))
                    .findFirst();
            // Throws NoSuchElementException when no config has the given id; unlike
            // getCurrFlowConfigByWorkflowId, there is no fallback to the first config.
            Document currentFlowConfig = currentFlowConfigOptional.get();

            List<Document> flowNodes = (List<Document>) currentFlowConfig.get("nodes");
            // Calls equals on each node's id, so every node in the chosen config needs an id
            // string.
            Optional<Document> flowNodeOptional = flowNodes.stream().filter(flowNode -> flowNode.getString("id").equals(wfleveid)).findFirst();
            if (flowNodeOptional.isPresent()) {
                return flowNodeOptional.get();
            }
        }

        return null;
    }

}
