/*
 * One saved record of a form design, with its data and search values.
 */
package com.sylarix.sdk.model;

import java.util.Map;

import lombok.Data;

/**
 * 表单数据
 */
@Data
public class FormValue {
    private String id;
    private String formDesignId;
    private FormData data;
    private Map<String, Object> searchValues;
}
