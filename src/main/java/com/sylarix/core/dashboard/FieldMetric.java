/*
 * Lombok bean pairing two dimension strings with one BigDecimal value.
 */
package com.sylarix.core.dashboard;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 两个维度下的一个指标值
 */
@Data
public class FieldMetric {

    private String firstField;
    private String secondField;
    private BigDecimal value;

}
