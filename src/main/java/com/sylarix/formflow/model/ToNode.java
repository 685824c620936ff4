/*
 * Has the same two string fields, id and type, as FromNode.
 */
package com.sylarix.formflow.model;

import lombok.Data;

/**
 * 连接线的终点
 */
@Data
public class ToNode {
    private String id;// 节点id
    private String type;// 节点类型
}
