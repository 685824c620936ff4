package com.sylarix.data.model;

import java.util.Collection;

import lombok.Data;

/**
 * 图表坐标轴
 */
@Data
public class Axis {

    /**
     * 坐标轴上的维度值
     */
    private Collection<String> data;
}
