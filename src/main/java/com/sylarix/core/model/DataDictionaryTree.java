/*
 * Bare tree node that carries only ids and child links, without names or titles.
 */
package com.sylarix.core.model;

import java.util.List;

import lombok.Data;

/**
 * 数据字典树节点，由 DataDictionaryTreeUtils 组装
 */
@Data
public class DataDictionaryTree {
    private String id;
    private String parentId;
    private String rootId;
    private List<DataDictionaryTree> children;
}
