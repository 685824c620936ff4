package com.sylarix.core.dashboard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 一个维度值及其各指标值，values 的第 i 个对应第 i 个指标
 */
@Data
public class FieldMetrics {

    private String field;
    private List<BigDecimal> values = new ArrayList<>();

}
