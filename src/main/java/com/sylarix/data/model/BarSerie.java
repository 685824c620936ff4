package com.sylarix.data.model;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 柱状图/折线图的一组数据
 */
@Data
public class BarSerie {

    private String name;

    /**
     * 图表类型, 如 bar、line
     */
    private String type;

    /**
     * 指标字段id
     */
    private String fieldId;

    /**
     * 计算方式, percent 时按百分比返回
     */
    private String calcute;

    /**
     * 与坐标轴维度值一一对应, 没有值的位置为 null
     */
    private List<BigDecimal> data;
}
