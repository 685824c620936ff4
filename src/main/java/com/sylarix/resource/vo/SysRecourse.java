/*
 * Permitted resource center resource with its address, code, type and nested children, such as a
 * group holding form resources.
 */
package com.sylarix.resource.vo;

import lombok.Data;

import java.util.List;

/**
 * 用户有权限的资源中心资源（资源分组及其下的表单资源）
 */
@Data
public class SysRecourse {
    private String resourceId;
    private String resourcePid;
    private String resourceName;
    /**
     * 资源地址
     */
    private String resourceContent;
    private String resourceCode;
    private String ext;
    private List<SysRecourse> children;
}
