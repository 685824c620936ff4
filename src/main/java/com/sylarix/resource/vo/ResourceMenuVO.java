/*
 * Tree node built from the resource center's flat resource list, linking each child to its parent
 * through pid.
 */
package com.sylarix.resource.vo;

import com.sylarix.resource.model.ResourceInfoModel;
import com.sylarix.resource.model.ResourceMenuModel;

import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源树节点
 */
@Data
public class ResourceMenuVO {
    /**
     * 资源id
     */
    private String id;
    /**
     * 上级资源id，"0" 为顶层
     */
    private String pid;
    private String title;
    private String ext;
    private List<ResourceMenuVO> children = new ArrayList<>();

    /**
     * 按 resourcePid 把平铺的资源列表组装成树，上级不在列表中的资源作为根节点
     */
    public static List<ResourceMenuVO> fromResourceMenuModel(ResourceMenuModel resourceMenuModel) {
        // Keyed by resource id in response order. A later resource with the same id replaces the
        // earlier node but keeps the first one's position.
        Map<String, ResourceMenuVO> menuMap = new LinkedHashMap<>();
        if (resourceMenuModel.getResourceInfo() != null) {
            for (ResourceInfoModel resourceInfo : resourceMenuModel.getResourceInfo()) {
                ResourceMenuVO menu = new ResourceMenuVO();
                menu.setId(resourceInfo.getResourceId());
                menu.setPid(resourceInfo.getResourcePid());
                menu.setTitle(resourceInfo.getResourceName());
                menu.setExt(resourceInfo.getExt());
                menuMap.put(menu.getId(), menu);
            }
        }
        List<ResourceMenuVO> roots = new ArrayList<>();
        // Linking runs only after all nodes exist, so a child listed before its parent is still
        // attached. For example, [B with pid A, A with pid "0"] gives root A with child B, because
        // no resource has id "0".
        menuMap.values().forEach(menu -> {
            ResourceMenuVO parent = menuMap.get(menu.getPid());
            if (parent == null) {
                roots.add(menu);
            } else {
                parent.getChildren().add(menu);
            }
        });
        return roots;
    }
}
