package com.sylarix.sdk.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 表单组件配置
 */
@Data
public class FormConfig {
    /**
     * 表单整体设置
     */
    private Map<String, Object> form;
    /**
     * 表单项
     */
    private List<Map<String, Object>> items;
}
