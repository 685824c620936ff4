/*
 * Holds one stored form design: the form layout, flow settings, search page and extension settings
 * are kept as raw BSON, alongside lists of users and permissions. Typed views are derived from
 * them on demand. getFormItems turns the "items" list under formConfig into a FormItem tree and
 * caches it in a transient field, which getFormItem and getSubFormItems then walk recursively.
 * getFlowConfig rewrites nested "_id" keys into "id" before returning. Fields marked Transient and
 * JsonIgnore are left out of both the stored document and JSON output.
 */
package com.sylarix.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.rescource.FormPermissionItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("表单配置实体")
@Document(collection = "formDesign")
@Data
public class FormDesign {
    /**
     * 固定流程字段 "id", "userId", "userName", "deptId", "deptName", "status", "formdesignid",
     * "overallvalue", "createTime", "workflowid", "deptNameAll", "endTime"
     */
    public static final List<String> STANDARD_FORM_COLUMNS = ImmutableList.of(
            "id", "userId", "userName", "deptId", "deptName", "status", "formdesignid",
            "overallvalue", "createTime", "workflowid", "deptNameAll", "endTime"
    );


    /**
     * 固定流程子表字段 "id", "{fieldName}_id"
     */
    public static final List<String> STANDARD_SUBFORM_COLUMNS = ImmutableList.of("id", "{fieldName}_id");

    /**
     * Each call builds a new list by filling the placeholder, so for "orders" the result is ["id",
     * "orders_id"].
     */
    public static List<String> getStandardSubformColumns(String subFormItemName) {
        return STANDARD_SUBFORM_COLUMNS.stream().map(item -> item.replace("{fieldName}", subFormItemName)).collect(Collectors.toList());
    }


    public static final String TABLE_ALIAS = "FORMDATA";

    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("表单标题")
    private String title;

    @ApiModelProperty("发布状态")
    private Boolean publishStatus;

    @ApiModelProperty("组件配置")
    private BasicDBObject formConfig;

    @ApiModelProperty("流程配置")
    private BasicDBObject flowConfig;

    @ApiModelProperty("流程配置")
    private List<org.bson.Document> flowConfigs;

    @ApiModelProperty("数据查看管理员")
    private List<User> viewers;

    @ApiModelProperty("表单管理人员")
    private List<User> admin;

    @ApiModelProperty("数据查看人员")
    private List<FormPermissionItem> queryPermissionViewers;

    @ApiModelProperty("数据查看人员")
    private List<DeptUserInfo> deptManagerViewers;

    @ApiModelProperty("资源导航信息")
    private NavigationPosition navigationPosition;

    @ApiModelProperty("创建用户id")
    private String createUserId;

    @ApiModelProperty("创建用户姓名")
    private String createUserName;

    @ApiModelProperty("创建部门id")
    private String createDeptId;

    @ApiModelProperty("创建部门姓名")
    private String createDeptName;

    @ApiModelProperty("创建时间")
    private String createTime;

    @ApiModelProperty("修改时间")
    private String updateTime;

    @ApiModelProperty("系统Id")
    private String sysId;


    @ApiModelProperty("表名")
    private String tableName;

    @ApiModelProperty("归属哪个应用")
    private String applicationId;

    @ApiModelProperty("表单类型 1:表示带流程表单(默认),2表示非流程表单")
    private Integer formType = 1;

    @ApiModelProperty("非流程表单权限")
    private FormPermission permission;
 
    @ApiModelProperty("查询页配置")
    private BasicDBObject searchPageConfig;

    @ApiModelProperty("扩展配置")
    private BasicDBObject extendConfig;

    @Transient
    @JsonIgnore
    private String loginDeptId;

    @Transient
    @JsonIgnore
    private FlowConfig currentFlowConfig;

    @Transient
    @JsonIgnore
    private List<FormItem> cachedFormItems ;

    /**
     * The stored flowConfig is changed in place on every call, not on a copy. Repeated calls only
     * rewrite the same "id" values again.
     */
    public BasicDBObject getFlowConfig() {
        processAutoId();
        return flowConfig;
    }

    /**
     * 处理自动生成的id
     */
    private void processAutoId() {
        if (flowConfig == null) {
            return;
        }

        // Nested documents are visited only when the top level has "_id". A flowConfig without it
        // is returned unchanged, even if inner documents carry "_id".
        if (flowConfig.containsField("_id")) {
            // "_id" is copied, not moved, so both keys remain. The put happens before forEach
            // starts, so the map being iterated is not modified during iteration.
            flowConfig.put("id", flowConfig.get("_id"));
            flowConfig.forEach((key, value) -> {
                if (value instanceof List) {
                    ((List<?>) value).forEach(element -> {
                        if (element instanceof org.bson.Document) {
                            org.bson.Document doc = (org.bson.Document) element;
                            processDocument(doc);
                        }
                    });
                }
                if (value instanceof org.bson.Document) {
                    processDocument((org.bson.Document) value);
                }
            });
        }
    }

    /**
     * Walks the document tree depth-first. It copies "_id" to "id" on each document, then descends
     * into Document values and into Document elements of lists. Lists nested directly inside lists
     * are not entered.
     */
    private void processDocument(org.bson.Document document) {
        if (document.containsKey("_id")) {
            document.put("id", document.get("_id"));
        }
        // Only child documents are modified inside this loop. The parent's own key was added
        // beforehand, outside the iteration.
        document.forEach((key, value) -> {
            if (value instanceof List) {
                ((List<?>) value).forEach(element -> {
                    if (element instanceof org.bson.Document) {
                        org.bson.Document doc = (org.bson.Document) element;
                        processDocument(doc);
                    }
                });
            }
            if (value instanceof org.bson.Document) {
                processDocument((org.bson.Document) value);
            }
        });
    }


    /**
     * Returns null for a missing key or a null value. A String comes back as is, and any other
     * type goes through toString, so a width stored as Integer 120 becomes "120".
     */
    private static String getValueFromMap(Map<String, Object> item, String name) {
        Object value = item.get(name);
        if (value instanceof String) {
            return (String) value;
        }
        return value != null ? value.toString() : null;
    }


    /**
     * Builds one FormItem per map and calls itself on "children", so the nesting is kept. A value
     * of the wrong type under "isSubform", "layoutFormField" or "children" throws
     * ClassCastException.
     */
    private static List<FormItem> covertBSONToFormItems(List<Map<String, Object>> items) {
        return items.stream().map(item -> {
            FormItem formItem = new FormItem();
            formItem.setId(getValueFromMap(item, "id"));
            formItem.setFieldName(getValueFromMap(item, "fieldName"));
            formItem.setTitle(getValueFromMap(item, "title"));
            formItem.setType(getValueFromMap(item, "type"));
            formItem.setTableName(getValueFromMap(item, "tableName"));
            formItem.setWidth(getValueFromMap(item, "width"));
            formItem.setOwner(getValueFromMap(item, "owner"));
            // A missing or null "isSubform" becomes false.
            formItem.setSubform(item.get("isSubform") == null ? false : (Boolean) item.get("isSubform"));

            // A missing "layoutFormField" key becomes false. A key that is present with a null
            // value is passed on as null.
            if (item.containsKey("layoutFormField")) {
                formItem.setLayoutFormField((Boolean) item.get("layoutFormField"));
            } else {
                formItem.setLayoutFormField(false);
            }

            // Items without "children" keep whatever default FormItem gives them.
            if (item.containsKey("children")) {
                formItem.setChildren(covertBSONToFormItems((List<Map<String, Object>>) item.get("children")));
            }
            return formItem;
        }).collect(Collectors.toList());
    }

    @Transient
    @JsonIgnore
    public List<FormItem> getFormItems() {
        // The tree is converted on the first call and the same list is returned on later calls.
        if (cachedFormItems == null) {
            cachedFormItems = covertBSONToFormItems((List<Map<String, Object>>) getFormItemsObject());
        }

        return cachedFormItems;
    }

    @Transient
    @JsonIgnore
    public Object getFormItemsObject() {
        // Requires formConfig to be set, otherwise this throws NullPointerException. The result is
        // expected to be a list of maps, because getFormItems casts it that way.
        return formConfig.get("items");
    }

    @Transient
    @JsonIgnore
    public List<String> getViewerIds() {
        // Viewer ids come first and admin ids follow. A user who is in both lists appears twice.
        List<String> viewerIds = new ArrayList<>();
        if (viewers != null) {
            viewerIds.addAll(viewers.stream().map(User::getId).collect(Collectors.toList()));
        }
        if (admin != null) {
            viewerIds.addAll(admin.stream().map(User::getId).collect(Collectors.toList()));
        }
        return viewerIds;
    }

    /**
     * Returns any matching item, or empty when none matches. If several items share the field
     * name, which one is returned is not specified.
     */
    public Optional<FormItem> getFormItem(String fieldName, boolean containsSubform) {
        return getFormItem(getFormItems(), fieldName, containsSubform).findAny();
    }

    /**
     * Items at this level are matched by fieldName. Then the search recurses into each item that
     * has children, skipping subform containers unless containsSubform is true. A container whose
     * own fieldName matches is returned as well.
     */
    private Stream<FormItem> getFormItem(List<FormItem> formItemList, String fieldName, boolean containsSubform) {
        return Stream.concat(
                formItemList.stream()
                        .filter(item -> item.getFieldName() != null && item.getFieldName().equals(fieldName)),
                formItemList.stream()
                        .filter(FormItem::containsChildren) // 有子节点的
                        .filter(item -> containsSubform || !item.isSubform())
                        .flatMap(item -> getFormItem(item.getChildren(), fieldName, containsSubform))
        );
    }

    @Transient
    @JsonIgnore
    public List<FormItem> getSubFormItems() {
        // This shares the cached tree with getFormItems, so it needs formConfig in the same way.
        List<FormItem> formItems = getFormItems();

        return getSubFormItems(formItems)
                .collect(Collectors.toList());
    }

    /**
     * Subform items at this level are returned without looking inside them. Other containers, such
     * as groups, are searched recursively, so a subform nested inside another subform is not
     * returned.
     */
    private Stream<FormItem> getSubFormItems(List<FormItem> formItems) {
        Stream<FormItem> subForms = formItems.stream()
                .filter(FormItem::isSubform);

        Stream<FormItem> subFormsInGroups = formItems.stream()
                .filter(FormItem::containsChildren)
                .filter(item -> !item.isSubform())
                .map(FormItem::getChildren)
                .flatMap(this::getSubFormItems);

        return Stream.concat(subForms, subFormsInGroups);
    }

}
