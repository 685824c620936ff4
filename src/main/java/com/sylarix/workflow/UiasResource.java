/*
 * Resource center menu resource sent by the add, update, move and sort calls; ResourceManager adds
 * subId to its JSON before posting.
 */
package com.sylarix.workflow;

import lombok.Data;

/**
 * 资源中心（统一授权）的菜单资源
 */
@Data
public class UiasResource {
    /**
     * 分组id；移动时为被移动的资源id
     */
    private String id;
    /**
     * 资源id：新增时为参照资源，新增后回写为新资源的id
     */
    private String resourceId;
    private String name;
    /**
     * 更新资源时要修改的名称
     */
    private String resourceName;
    private String url;
    /**
     * 创建人
     */
    private String author;
    /**
     * 上级资源id
     */
    private String superId;
    /**
     * 相对参照资源的位置：after、child
     */
    private String order;
    /**
     * 资源类型，如 group
     */
    private String ext;
    private String applicationId;
}
