/*
 * One pie chart series: its chart type, the metric it measures, how values are calculated, and its
 * slices.
 */
package com.sylarix.data.model;

import java.util.List;

import lombok.Data;

/**
 * 饼图数据
 */
@Data
public class PieSerie {

    private String type;

    /**
     * 指标字段id
     */
    private String fieldId;

    /**
     * 计算方式, percent 时按百分比返回
     */
    private String calcute;

    private List<PieSerieItem> data;
}
