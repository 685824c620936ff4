package com.sylarix.data.model;

import lombok.Data;

/**
 * 仪表盘排序信息
 */
@Data
public class SortInfo {

    /**
     * 排序字段id
     */
    private String sortFieldId;

    /**
     * 排序类型
     */
    private String sortType;
}
