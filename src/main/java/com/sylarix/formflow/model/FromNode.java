/*
 * Has the same two string fields, id and type, as ToNode.
 */
package com.sylarix.formflow.model;

import lombok.Data;

/**
 * 连接线的起点
 */
@Data
public class FromNode {
    private String id;// 节点id
    private String type;// 节点类型
}
