/*
 * Lombok bean with generated constructors; value is a boxed Double that may be null, and int index
 * defaults to 0.
 */
package com.sylarix.core.helpers;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 维度值与指标值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MetricsBean {

    private String key;
    private Double value;
    private int index;

}
