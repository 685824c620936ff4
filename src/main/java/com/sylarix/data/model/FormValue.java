/*
 * Maps the Mongo "formData" document, which holds a form's raw data alongside a searchValues map
 * of string values used for lookups. getFormColumnSearchValue resolves a column name to a string.
 * The setters write each attribute into both data and searchValues, so the two maps stay in step.
 */
package com.sylarix.data.model;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 表单数据
 */
@Data
@Document("formData")
public class FormValue {
    private static final String WORKFLOW_ID_FIELD_NAME = "workflowid";
    private static final String FORM_DESIGN_ID_FIELD_NAME = "formdesignid";
    private static final String ID_FIELD_NAME = "id";
    private static final String OVER_ALL_VALUE_FIELD_NAME = "overallvalue";
    private String id;
    private String formDesignId;
    private BasicDBObject data;
    private BasicDBObject searchValues;

    /**
     * Fixed columns come from fields or data, overallvalue serializes the whole object, any other
     * column comes from searchValues, and an unknown column yields null.
     */
    public String getFormColumnSearchValue(String columnName) {
        if (columnName.equals(FORM_DESIGN_ID_FIELD_NAME)) {
            return this.formDesignId;
        } else if (columnName.equals(ID_FIELD_NAME)) {
            return this.id;
        } else if (columnName.equals(WORKFLOW_ID_FIELD_NAME)) {
            return toStringValue(this.data.get(WORKFLOW_ID_FIELD_NAME));
        } else if (columnName.equals(OVER_ALL_VALUE_FIELD_NAME)) {
            // These writes change data and searchValues on every call, so the JSON produced below
            // includes id, formdesignid and workflowid.
            this.setAttributeValue(ID_FIELD_NAME, id);
            this.setAttributeValue(FORM_DESIGN_ID_FIELD_NAME, formDesignId);
            this.searchValues.put(WORKFLOW_ID_FIELD_NAME, toStringValue(data.get(WORKFLOW_ID_FIELD_NAME)));
            return JSON.toJSONString(this);
        } else if (searchValues != null && searchValues.containsField(columnName)) {
            return toStringValue(searchValues.get(columnName));
        }
        return null;
    }

    /**
     * A null input stays null, a String is returned as is, and any other object goes through
     * toString.
     */
    public String toStringValue(Object obj) {
        if (obj == null) {
            return null;
        }
        return (obj instanceof String ? (String) obj : obj.toString());
    }

    /**
     * A missing field yields an immutable empty list; a value that is not a List throws
     * ClassCastException.
     */
    public List<Map<String, String>> getSubformFieldValue(String fieldName) {
        Object value = this.searchValues.get(fieldName);

        if (value == null) {
            return ImmutableList.of();
        }
        return (List) value;
    }

    public List<Map<String, Object>> getSubformFieldData(String fieldName) {
        Object value = this.data.get(fieldName);

        if (value == null) {
            return ImmutableList.of();
        }
        return (List) value;
    }

    /**
     * Writes the same attribute into the index-th record of both lists; a missing field gives an
     * immutable empty list, so get(index) throws.
     */
    public void setSubformRecordAttributeValue(String fieldName, int index, String attributeName, String attributeValue) {
        List<Map<String, String>> fieldValue = getSubformFieldValue(fieldName);
        List<Map<String, Object>> fieldData = getSubformFieldData(fieldName);
        fieldValue.get(index).put(attributeName, attributeValue);
        fieldData.get(index).put(attributeName, attributeValue);
    }

    /**
     * Both maps receive the value so stored data and search values agree; both maps must be
     * non-null.
     */
    public void setAttributeValue(String attributeName, String attributeValue) {
        this.data.put(attributeName, attributeValue);
        this.searchValues.put(attributeName, attributeValue);
    }

}
