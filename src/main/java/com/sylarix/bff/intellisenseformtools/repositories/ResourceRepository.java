package com.sylarix.bff.intellisenseformtools.repositories;

/** 资源仓储 */
public interface ResourceRepository {

    /**
     * 删除资源树组件
     * @param resourceId 资源ID
     */
    void removeResource(String resourceId);

    /**
     * 移动资源树控件
     * @param resourceId 资源ID
     * @param newSuperId 新的父级资源
     */
    void moveResource(String resourceId, String newSuperId);

}
