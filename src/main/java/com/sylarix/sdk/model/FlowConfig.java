/*
 * Workflow configuration attached to a form, with department scope, per-field access flags, and
 * the node and line lists held as loose maps.
 */
package com.sylarix.sdk.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程配置
 */
@Data
public class FlowConfig {
    private String id;
    private String flowConfigId;
    private String flowName;
    private String todoUrl;
    /**
     * 部门范围
     */
    private List<Map<String, Object>> deptScope;
    /**
     * 字段权限: 字段名→{hidden, readOnly}
     */
    private Map<String, Object> fieldsAuth;
    private List<Map<String, Object>> nodes;
    private List<Map<String, Object>> lines;
}
