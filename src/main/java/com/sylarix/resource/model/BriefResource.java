/*
 * Menu entry with id, name, type and optional children; the three-argument constructor makes a
 * leaf with null children.
 */
package com.sylarix.resource.model;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * PC端应用导航中当前用户可见的资源
 */
@Data
@AllArgsConstructor
public class BriefResource {
    private String id;
    private String name;
    private String ext;
    private List<BriefResource> children;

    public BriefResource(String id, String name, String ext) {
        this(id, name, ext, null);
    }
}
