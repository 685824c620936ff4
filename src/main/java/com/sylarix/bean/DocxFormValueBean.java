/*
 * Sorts a form's design items, together with their stored values, into three groups for a
 * document: plain main-form fields laid out in rows of width 24, attachment lists and sub-table
 * rows. The constructor builds a field-name-to-hidden map from the form's permissions. parse()
 * must then be called to fill the lists and value maps. Attachment and sub-table items are kept
 * only when visible and non-empty, while main fields are always kept. The lists are never cleared,
 * so a second parse() call appends duplicates.
 */
package com.sylarix.bean;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.PermissionVO;
import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@Data
public class DocxFormValueBean {

    /**
     * 用来装主表单数据
     */
    private List<FormItem> mainFormItemList = Lists.newArrayList();
    /**
     * 用来装主表单数据值
     */
    private Map<String, String> mainFormItemValue = Maps.newConcurrentMap();
    /**
     * 用来装附件数据
     */
    private List<FormItem> fileUploadFormItemList = Lists.newArrayList();
    /**
     * 用来装附件数据值
     */
    private Map<String, List<Map<String, String>>> fileUploadFormItemValue = Maps.newConcurrentMap();
    /**
     * 用来装子表格数据
     */
    private List<FormItem> sonFormItemList = Lists.newArrayList();
    /**
     * 用来装子表格数据值
     */
    private Map<String, List<Map<String, String>>> sonFormItemListValue = Maps.newConcurrentMap();
    /**
     * 表单设计
     */
    private FormDesign formDesign;
    /**
     * 表单值
     */
    private BasicDBObject formValues;
    /**
     * 权限设计
     */
    private Map<String, Boolean> permissionMap;
    /**
     * 权限设计
     */
    private PermissionVO permissionVO;
    /**
     * 最大的布局行编号
     */
    private Integer maxLayerIndex = 0;

    /**
     * Permissions are resolved here so that isShow can be used while parse runs.
     */
    public DocxFormValueBean(FormData formData) {
        this.formDesign = formData.getFormDesign();
        this.formValues = formData.getFormValues();
        initPermissionMap(formData);
    }

    private void initPermissionMap(FormData formData) {
        this.permissionVO = formData.getPermission();
        // Collectors.toMap throws IllegalStateException when two permission items share a name,
        // and NullPointerException when a hidden flag is null.
        permissionMap = permissionVO.getItems().stream()
                .collect(Collectors.toMap(Permission::getName, Permission::getHidden));
    }

    /**
     * 解析表数和值 按照业务来区分
     */
    public void parse() {
        List<FormItem> formItems = formDesign.getFormItems();
        // index is the running width of the current row; layerIndex is the row number, starting at
        // 1.
        int index = 0;
        int layerIndex = 1;
        for (FormItem f : formItems) {
            // 先获取是否是附件上传 或者是form 表单
            String type = f.getType();
            // 判断是否是布局组件
            if (f.isLayoutFormField()) {
                // Layout items get no row and no value.
                continue;
            }
            // 判断是否是附件数据
            if ("fileUpload".equals(type)) {
                // 上传附件的数据
                fileUploadProcess(f);
                continue;
            } else if ("form".equals(type)) {
                // 子表数据
                formProcess(f);
                continue;
            }
            // 主表的数据，每行宽度合计 24
            Integer width = Integer.parseInt(f.getWidth());
            index = index + width;
            // Example: widths 12, 12, 8 give running totals 12 and 24, both in row 1; the third
            // would reach 32, so index restarts at 8 and the item goes to row 2.
            if (index <= 24) {
                f.setLayerIndex(layerIndex);
            } else {
                index = width;
                layerIndex++;
                f.setLayerIndex(layerIndex);
            }

            // Ends as the row of the last main item, or stays 0 when there is none.
            maxLayerIndex = layerIndex;

            // 主表数据
            mainFormItemList.add(f);
            // A missing value is stored as an empty string.
            mainFormItemValue.put(f.getFieldName(), formValues.getString(f.getFieldName(), ""));

        }
    }

    private void formProcess(FormItem f) {
        if (isShow(f)) {
            String fieldName = f.getFieldName();
            if (formValues.containsField(fieldName)) {
                // 子表数据
                BasicDBList value = (BasicDBList) formValues.get(fieldName);
                if (CollUtil.isNotEmpty(value)) {
                    //然后对value进行处理
                    String valueJsonStr = JSON.toJSONString(value);
                    List<Map<String, String>> valueMap = new Gson().fromJson(valueJsonStr,
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    // The item is added only when it has rows, so the list and the map keys stay
                    // in step.
                    sonFormItemListValue.put(fieldName, valueMap);
                    sonFormItemList.add(f);
                }
            }
        }
    }

    private void fileUploadProcess(FormItem f) {
        if (isShow(f)) {
            String fieldName = f.getFieldName();
            if (formValues.containsField(fieldName)) {
                // 获取值 也是BasicDBList 转Map<String,String> 获取title 和 fileLength
                BasicDBList value = (BasicDBList) formValues.get(fieldName);
                if (CollUtil.isNotEmpty(value)) {
                    List<Map<String, String>> eachValueList = Lists.newArrayList();
                    // An AtomicInteger serves as the counter because the lambda needs an
                    // effectively final variable; numbering restarts at 1 for each attachment
                    // field.
                    AtomicInteger index = new AtomicInteger(1);
                    value.forEach(item -> {
                        // 遍历之后 放到list集合中
                        Map<String, String> eachValueMap = Maps.newConcurrentMap();
                        BasicDBObject basicDBObject = (BasicDBObject) item;
                        eachValueMap.put("index", index.getAndIncrement() + "");
                        eachValueMap.put("title", basicDBObject.getString("title", ""));
                        // The size shown comes from the stored fileLength key.
                        eachValueMap.put("size", basicDBObject.getString("fileLength", ""));
                        eachValueList.add(eachValueMap);
                    });
                    fileUploadFormItemValue.put(fieldName, eachValueList);
                    fileUploadFormItemList.add(f);
                }
            }
        }
    }

    private boolean isShow(FormItem f) {
        // 增加对表单内的显示时判断是否隐藏逻辑。
        if (formDesign.getFormType().equals("2")) {
            return true;
        }
        // 增加权限是否隐藏的检测。
        Boolean isHidden = permissionMap.get(f.getFieldName());
        // 首先看看是否自己组件的权限
        if (isHidden == null) {
            // 查看是否是所有组件的权限 隐藏和编辑二选一
            isHidden = permissionVO.getHidden();
        }
        // Unboxing throws NullPointerException if both flags are null.
        return !isHidden;
    }

}
