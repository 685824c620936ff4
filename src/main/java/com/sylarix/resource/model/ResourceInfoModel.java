/*
 * Holds one resource record with Lombok-generated accessors; its two self-typed list fields let
 * records nest into a tree of any depth.
 */
package com.sylarix.resource.model;

import lombok.Data;

import java.util.List;

@Data
public class ResourceInfoModel {
    private String id;
    private String resourceId;
    private String resourcePid;
    private String resourceName;
    private String resourceContent;
    private String style;
    private String isNavigation;
    private String isTab;
    private String resourcetypeId;
    private String rtypeId;
    private String treeId;
    private String memo;
    private Integer resourceOrder;
    private String discription;
    private String status;
    private String resourceCode;
    private String workId;
    private String ext;
    /**
     * Both lists hold the same type; they stay null until a caller sets them.
     */
    private List<ResourceInfoModel> children;
    private List<ResourceInfoModel> resourceInfo;
}
