/*
 * Node of the resource tree pushed to an extension endpoint, with children nested recursively.
 */
package com.sylarix.bff;

import com.sylarix.core.model.rescource.Authorized;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 推送给扩展接口的资源树节点
 */
@Data
public class ExtendResource {
    private String id;
    private String resourceId;
    private String title;
    /**
     * app、group、from、noflow、dashboard、page
     */
    private String type;
    private String url;
    /**
     * 页面的授权信息
     */
    private Authorized auth;
    /**
     * Starts as an empty list, so children can be added to a new node without a null check.
     */
    private List<ExtendResource> children = new ArrayList<>();
}
