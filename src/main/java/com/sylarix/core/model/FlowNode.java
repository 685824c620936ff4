/*
 * Describes one node of a flow definition: its type, canvas position, candidates, opinion
 * settings, per-field rules and buttons. It also turns those settings into a flat list of
 * Permission entries for a given form. The field part first flattens the nested form-item tree,
 * then applies fieldsAuth overrides. The button part reads nodeOperation and doneType. Lombok
 * generates the accessors, except for the route-name getter written below.
 */
package com.sylarix.core.model;

import cn.hutool.core.collection.CollUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.mongodb.BasicDBObject;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;

@Data
@NoArgsConstructor
public class FlowNode {
    /**
     * Values expected in the type field, as its property description lists.
     */
    public static final String TYPE_STARTEVENT = "startevent";
    public static final String TYPE_ENDEVENT = "endevent";
    public static final String TYPE_USERTASK = "usertask";

    /**
     * Values for doneType; only DONETYPE_ALLDO is tested in this class, to hide send-back buttons.
     */
    public static final String DONETYPE_ALLDO = "5";
    public static final String DONETYPE_ANYDO = "4";

    @ApiModelProperty("主键")
    private String id;
    @ApiModelProperty("节点类型 startevent | endevent | usertask ")
    private String type;
    @ApiModelProperty("节点名称")
    private String name;
    @ApiModelProperty("位置X坐标")
    private Double x;
    @ApiModelProperty("位置Y坐标")
    private Double y;
    @ApiModelProperty("候选人设置")
    private Candidate candidate;
    @ApiModelProperty("意见域设置，disabled | required | optional")
    private String idea;
    /**
     * Keyed by form field name; each value must be a Gson LinkedTreeMap holding both "readOnly"
     * and "hidden", or the cast or toString below fails.
     */
    @ApiModelProperty("字段级权限")
    private BasicDBObject fieldsAuth;
    @ApiModelProperty("按钮操作设置")
    private List<NodeOper> nodeOperation;
    @ApiModelProperty("字段流转规则")
    private String doneType;
    @ApiModelProperty("过滤部门")
    private List<SelectedDept> selectedDepts;
    @ApiModelProperty("是否内部流程")
    private String isInnerflow;
    @ApiModelProperty("内部流转环节名称")
    private String innerflowRouteName;
    @ApiModelProperty("是否部门流转跨部门")
    private String relateType;
    @ApiModelProperty("意见展示形式：formIdea 表单项，textIdea 意见框")
    private String ideaType;
    @ApiModelProperty("意见表单项id")
    private String ideaField;

    /**
     * Field permissions come first, then button permissions, in one list, so field names and
     * operation ids share one name space.
     */
    public List<Permission> transPermissions(List<FormItem> items) {
        List<Permission> permissions = new ArrayList<>();
        permissions.addAll(transFiledPermissions(items));
        permissions.addAll(transButtonPermissions());
        return permissions;
    }

    /**
     * Every item in the flattened tree gets an entry that defaults to visible and editable, and
     * fieldsAuth only overrides it; e.g. {"title": {readOnly: "true", hidden: "false"}} makes
     * title read-only but shown.
     */
    public List<Permission> transFiledPermissions(List<FormItem> items) {
        List<Permission> permissions = new ArrayList<>();
        List<FormItem> formItems = getAllItems(items);
        for (FormItem formItem : formItems) {
            Permission permission = new Permission();
            permission.setName(formItem.getFieldName());
            permission.setHidden(false);
            permission.setReadOnly(false);
            if (fieldsAuth != null) {
                LinkedTreeMap fieldValue = (LinkedTreeMap) fieldsAuth.get(formItem.getFieldName());
                if (fieldValue != null) {
                    // Boolean.parseBoolean ignores case, and anything but "true" yields false.
                    permission.setReadOnly(Boolean.parseBoolean(fieldValue.get("readOnly").toString()));
                    permission.setHidden(Boolean.parseBoolean(fieldValue.get("hidden").toString()));
                }
            }
            permissions.add(permission);
        }
        return permissions;
    }

    /**
     * A null or empty nodeOperation gives an empty list; otherwise hidden is the inverse of the
     * operation's enabled flag.
     */
    public List<Permission> transButtonPermissions() {
        List<Permission> permissions = new ArrayList<>();
        if (CollUtil.isNotEmpty(nodeOperation)) {
            for (NodeOper nodeOper : nodeOperation) {
                Permission permission = new Permission();
                permission.setName(nodeOper.getId());
                // nodes that require everyone to finish never offer the send-back buttons
                if(FlowNode.DONETYPE_ALLDO.equals(doneType) && ("sendBackDraft".equals(nodeOper.getId()) || "back".equals(nodeOper.getId())))
                    permission.setHidden(true);
                else
                    permission.setHidden(!nodeOper.isEnabled());
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * Pre-order, parent before children: [A(children B, C), D] yields A, B, C, D; items itself
     * must not be null.
     */
    public List<FormItem> getAllItems(List<FormItem> items) {
        List<FormItem> formItems = new ArrayList<>();
        productFromItem(formItems, items);
        return formItems;
    }

    private void productFromItem(List<FormItem> formItems, List<FormItem> items) {
        items.forEach(item -> {
            formItems.add(item);
            if (CollUtil.isNotEmpty(item.getChildren())) {
                productFromItem(formItems, item.getChildren());
            }
        });
    }

    /**
     * Replaces the Lombok getter, falling back when the name is null or empty; e.g. name "审核"
     * gives "送审核(内部流转)".
     */
    public String getInnerflowRouteName() {
        if(StringUtils.isEmpty(innerflowRouteName))
            return "送" + name + "(内部流转)";
        return innerflowRouteName;
    }

    /**
     * Sets only id and name; every other field stays null.
     */
    public FlowNode(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
