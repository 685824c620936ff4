/*
 * One pie slice: a label and its BigDecimal value.
 */
package com.sylarix.data.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 饼图的一块
 */
@Data
public class PieSerieItem {

    private String name;

    private BigDecimal value;
}
