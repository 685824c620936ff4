/*
 * fastjson target for resource center queries: status, message and flat resource list.
 */
package com.sylarix.resource.model;

import lombok.Data;

import java.util.List;

/**
 * 资源中心查询资源的响应，status 为 "1" 表示成功
 */
@Data
public class ResourceMenuModel {
    private String status;
    private String msg;
    private List<ResourceInfoModel> resourceInfo;
}
