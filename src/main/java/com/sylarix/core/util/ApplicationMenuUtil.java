/*
 * Flattens a tree of menu resources into one list in pre-order. Each resource is added in turn,
 * and when its ext is "group" its children are appended right after it, recursing into nested
 * groups.
 */
package com.sylarix.core.util;

import cn.hutool.core.collection.CollUtil;

import com.google.common.collect.Lists;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.util.List;

/**
 * 应用菜单资源处理工具
 */
public class ApplicationMenuUtil {

    /**
     * 将菜单资源平铺为一个列表
     * 类型为分组的数据保留自身，并把它的children依次追加在其后
     *
     * @param sourceList
     * @return 为空时返回null
     */
    public static List<ApplicationResourceModel> mapflag(List<ApplicationResourceModel> sourceList) {
        // Null or empty input yields null rather than an empty list, so callers must check for it.
        if (CollUtil.isEmpty(sourceList)) {
            return null;
        }
        List<ApplicationResourceModel> result = Lists.newArrayList();
        processMapFlag(result, sourceList);
        return result;
    }

    private static void processMapFlag(List<ApplicationResourceModel> result, List<ApplicationResourceModel> sourceList) {
        if (CollUtil.isNotEmpty(sourceList)) {
            sourceList.forEach(
                    resource -> {
                        // Only groups are descended into and children of any other resource are
                        // not added; with group G holding A and B, the list [G, C] becomes [G, A,
                        // B, C].
                        if ("group".equals(resource.getExt())) {
                            result.add(resource);
                            processMapFlag(result, resource.getChildren());
                        } else {
                            result.add(resource);
                        }
                    }
            );
        }
    }
}
