package com.sylarix.core.model.rescource;

import java.util.List;

import lombok.Data;

/**
 * Where a resource is mounted: beside or under the resource resourceId, as told by order.
 */
@Data
public class ResourcePosition {

    private String resourceId;
    private String order;
    private String name;
    private String code;
    private String url;
    private List<MenuResource> resources;

}
