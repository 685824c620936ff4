/*
 * Aggregates metric rows for dashboards. productMap groups MetricsBean rows by key, applies the
 * count, sum, average, max or min named by the item's summary, optionally sorts by value and
 * rounds each result to four significant digits in a LinkedHashMap. residueValue takes such a map
 * and aggregates every entry after the first size ones in its iteration order, so the order
 * productMap sets decides which entries form the rest. productList separately merges FieldMetrics
 * rows that share a field, using compute for each metric column.
 */
package com.sylarix.core.util;

import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.dashboard.FieldMetrics;
import com.sylarix.core.helpers.MetricsBean;
import com.sylarix.core.model.FieldFormItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class SummaryHelper {

    /**
     * Dispatches on the summary string; an unknown value returns null, and a null one throws
     * NullPointerException from the String switch.
     */
    public static Map<String, BigDecimal> productMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {

        switch (metricFormItem.getSummary()) {
            case "count":
                return countProductMap(metricFormItem, metricsBeanList);
            case "sum":
                return sumProductMap(metricFormItem, metricsBeanList);
            case "average":
                return averageProductMap(metricFormItem, metricsBeanList);
            case "max":
                return maxProductMap(metricFormItem, metricsBeanList);
            case "min":
                return minProductMap(metricFormItem, metricsBeanList);
        }
        return null;
    }

    /**
     * "desc" (any case, as the SQL order type) orders by value descending; any other value orders
     * ascending. The LinkedHashMap keeps that order, which the residue methods rely on.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, String orderType) {
        Map<K, V> result = new LinkedHashMap<>();
        if ("desc".equalsIgnoreCase(orderType)) {
            map.entrySet().stream().sorted(Map.Entry.<K, V>comparingByValue().reversed()).forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
        } else {
            map.entrySet().stream().sorted(Map.Entry.<K, V>comparingByValue()).forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
        }
        return result;
    }

    /**
     * Each group's result is the sum of its values, each truncated to long, rather than a row
     * count: values 2.7 and 3.2 under one key give 2 + 3 = 5. Keys keep first-appearance order
     * unless orderType is set.
     */
    private static Map<String, BigDecimal> countProductMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {
        //生成原始的map
        //按key分组，累加每组的个数(每个value是一个分组的个数)
        Map<String, Long> counts = metricsBeanList.stream().collect(Collectors.groupingBy(MetricsBean::getKey, LinkedHashMap::new,
                Collectors.summingLong(metricsBean -> metricsBean.getValue().longValue())));
        //指定了orderType时按值排序
        if (StrUtil.isNotEmpty(metricFormItem.getOrderType())) {
            // sortByValue builds a new LinkedHashMap, so this reassignment is what carries the
            // sorted order into the result.
            counts = sortByValue(counts, metricFormItem.getOrderType());
        }
        //构造返回值map,四舍五入保留4位有效数字
        Map<String, BigDecimal> result = new LinkedHashMap<>(counts.size());
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            // Four significant digits with half-up rounding: 12345 becomes 1.235E+4, while 987
            // stays 987.
            BigDecimal bigDecimal = new BigDecimal(entry.getValue(), new MathContext(4, RoundingMode.HALF_UP));
            result.put(entry.getKey(), bigDecimal);
        }
        return result;
    }

    /**
     * new BigDecimal(double, MathContext) starts from the exact binary value of each sum before
     * rounding, so 1234.56 becomes 1235 and 0.123456 becomes 0.1235.
     */
    private static Map<String, BigDecimal> sumProductMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {
        //生成原始的map
        //按key分组，计算value汇总值
        Map<String, Double> sums = metricsBeanList.stream().collect(Collectors.groupingBy(MetricsBean::getKey, LinkedHashMap::new,
                Collectors.summingDouble(MetricsBean::getValue)));
        //指定了orderType时按值排序
        sums = getStringDoubleMap(metricFormItem, sums);
        //构造返回值map,四舍五入保留4位有效数字
        Map<String, BigDecimal> result = new LinkedHashMap<>(sums.size());
        for (Map.Entry<String, Double> entry : sums.entrySet()) {
            BigDecimal bigDecimal = new BigDecimal(entry.getValue(), new MathContext(4, RoundingMode.HALF_UP));
            result.put(entry.getKey(), bigDecimal);
        }
        return result;
    }

    /**
     * Each key gets the plain mean of its rows, e.g. 1, 2 and 6 give 3.
     */
    private static Map<String, BigDecimal> averageProductMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {
        //生成原始的map
        //按key分组，计算value平均值
        Map<String, Double> averages = metricsBeanList.stream().collect(Collectors.groupingBy(MetricsBean::getKey, LinkedHashMap::new,
                Collectors.averagingDouble(MetricsBean::getValue)));
        //指定了orderType时按值排序
        averages = getStringDoubleMap(metricFormItem, averages);
        //构造返回值map,四舍五入保留4位有效数字
        Map<String, BigDecimal> result = new LinkedHashMap<>(averages.size());
        for (Map.Entry<String, Double> entry : averages.entrySet()) {
            BigDecimal bigDecimal = new BigDecimal(entry.getValue(), new MathContext(4, RoundingMode.HALF_UP));
            result.put(entry.getKey(), bigDecimal);
        }
        return result;

    }

    private static Map<String, BigDecimal> minProductMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {
        //生成原始的map
        //按key分组，取每组最小值
        Map<String, Optional<MetricsBean>> minByKey = metricsBeanList.stream().collect(Collectors.groupingBy(MetricsBean::getKey, LinkedHashMap::new,
                Collectors.minBy(Comparator.comparing(MetricsBean::getValue))));
        //取出每组的值，指定了orderType时按值排序
        Map<String, Double> minValues = new LinkedHashMap<>(minByKey.size());
        for (Map.Entry<String, Optional<MetricsBean>> entry : minByKey.entrySet()) {
            // groupingBy creates a group only for a key with at least one row, so the Optional
            // from minBy is present and get finds that group's smallest row.
            Double tempDouble = entry.getValue().get().getValue();
            minValues.put(entry.getKey(), tempDouble);
        }
        minValues = getStringDoubleMap(metricFormItem, minValues);
        //构造返回值map,四舍五入保留4位有效数字
        Map<String, BigDecimal> result = new LinkedHashMap<>(minByKey.size());
        for (Map.Entry<String, Double> entry : minValues.entrySet()) {
            BigDecimal bigDecimal = new BigDecimal(entry.getValue(), new MathContext(4, RoundingMode.HALF_UP));
            result.put(entry.getKey(), bigDecimal);
        }
        return result;
    }

    private static Map<String, BigDecimal> maxProductMap(FieldFormItem metricFormItem, List<MetricsBean> metricsBeanList) {
        //生成原始的map
        //按key分组，取每组最大值
        Map<String, Optional<MetricsBean>> maxByKey = metricsBeanList.stream().collect(Collectors.groupingBy(MetricsBean::getKey, LinkedHashMap::new,
                Collectors.maxBy(Comparator.comparing(MetricsBean::getValue))));
        //取出每组的值，指定了orderType时按值排序
        Map<String, Double> maxValues = new LinkedHashMap<>(maxByKey.size());
        for (Map.Entry<String, Optional<MetricsBean>> entry : maxByKey.entrySet()) {
            // As with min, every group is non-empty, so get returns the row holding the largest
            // value.
            Double tempDouble = entry.getValue().get().getValue();
            maxValues.put(entry.getKey(), tempDouble);
        }
        maxValues = getStringDoubleMap(metricFormItem, maxValues);
        //构造返回值map,四舍五入保留4位有效数字
        Map<String, BigDecimal> result = new LinkedHashMap<>(maxByKey.size());
        for (Map.Entry<String, Double> entry : maxValues.entrySet()) {
            BigDecimal bigDecimal = new BigDecimal(entry.getValue(), new MathContext(4, RoundingMode.HALF_UP));
            result.put(entry.getKey(), bigDecimal);
        }
        return result;
    }

    /**
     * Sorting happens only when orderType is non-empty; otherwise the map keeps the
     * first-appearance order its keys got from groupingBy.
     */
    private static Map<String, Double> getStringDoubleMap(FieldFormItem metricFormItem, Map<String, Double> values) {
        if (StrUtil.isNotEmpty(metricFormItem.getOrderType())) {
            values = sortByValue(values, metricFormItem.getOrderType());
        }
        return values;
    }

    /**
     * size is the number of leading entries shown on their own; the result summarises the
     * remaining entries with the same summary, and an unknown summary returns null.
     */
    public static BigDecimal residueValue(Map<String, BigDecimal> metricsMap, String summary, Integer size) {
        switch (summary) {
            case "count":
                return countResidueValue(metricsMap, size);
            case "sum":
                return sumResidueValue(metricsMap, size);
            case "average":
                return averageResidueValue(metricsMap, size);
            case "max":
                return maxResidueValue(metricsMap, size);
            case "min":
                return minResidueValue(metricsMap, size);
        }
        return null;
    }

    /**
     * Total of all values minus the total of the first size, e.g. 5, 4, 3, 2 with size 2 gives 14
     * - 9 = 5. The map must be non-empty and size at least 1, since both Optionals are unwrapped
     * with get; a size at or beyond the map length gives zero.
     */
    private static BigDecimal countResidueValue(Map<String, BigDecimal> metricsMap, Integer size) {
        Optional<BigDecimal> topSizeTotal = metricsMap.values().stream()
                .limit(size)
                .reduce(BigDecimal::add);
        Optional<BigDecimal> total = metricsMap.values().stream()
                .reduce(BigDecimal::add);
        BigDecimal residue = total.get().subtract(topSizeTotal.get());
        return residue;
    }

    /**
     * Same subtraction as for count, applied to the per-key sums.
     */
    private static BigDecimal sumResidueValue(Map<String, BigDecimal> metricsMap, Integer size) {
        Optional<BigDecimal> topSizeTotal = metricsMap.values().stream()
                .limit(size)
                .reduce(BigDecimal::add);
        Optional<BigDecimal> total = metricsMap.values().stream()
                .reduce(BigDecimal::add);
        BigDecimal residue = total.get().subtract(topSizeTotal.get());
        return residue;
    }

    /**
     * The residue here is the remaining per-key averages added together, which is then divided by
     * how many remain.
     */
    private static BigDecimal averageResidueValue(Map<String, BigDecimal> metricsMap, Integer size) {
        Optional<BigDecimal> topSizeTotal = metricsMap.values().stream()
                .limit(size)
                .reduce(BigDecimal::add);
        Optional<BigDecimal> total = metricsMap.values().stream()
                .reduce(BigDecimal::add);
        BigDecimal residue = total.get().subtract(topSizeTotal.get());
        // The result is the unweighted mean of the remaining values to 4 decimals, e.g. residue
        // 10 over 3 entries gives 3.3333. With no entry left it is zero, like the other summaries.
        Integer differenceSize = metricsMap.size() - size;
        return differenceSize == 0 ? BigDecimal.ZERO : residue.divide(new BigDecimal(differenceSize), 4, BigDecimal.ROUND_HALF_UP);
    }

    private static BigDecimal maxResidueValue(Map<String, BigDecimal> metricsMap, Integer size) {
        int i = 1;
        // The result is zero when no entry remains.
        BigDecimal max = null;
        // Positions count from 1, so with size 2 only the third entry onward is compared: values
        // 9, 7, 8, 3 give 8.
        for (Map.Entry<String, BigDecimal> map : metricsMap.entrySet()) {
            if (i++ > size) {
                if (max == null || map.getValue().compareTo(max) > 0) {
                    max = map.getValue();
                }
            }
        }
        return max == null ? BigDecimal.ZERO : max;
    }

    /**
     * Works like maxResidueValue but returns null rather than zero when no entry lies past size,
     * e.g. size 4 on a four-entry map.
     */
    private static BigDecimal minResidueValue(Map<String, BigDecimal> metricsMap, Integer size) {
        int i = 1;
        BigDecimal min = null;
        for (Map.Entry<String, BigDecimal> map : metricsMap.entrySet()) {
            if (i++ > size) {
                if (min == null || map.getValue().compareTo(min) < 0) {
                    min = map.getValue();
                }
            }
        }
        return min;
    }

    /**
     * Rows sharing a field are merged into one. Value i of each row belongs to metrics i and must
     * be a BigDecimal. Output keeps the order in which each field first appears.
     */
    public static List<FieldMetrics> productList(List<FieldFormItem> metrics, List<FieldMetrics> fieldMetricsList) {
        List<FieldMetrics> newList = Lists.newArrayList();
        //先按field分组
        Map<String, List<FieldMetrics>> groupList = fieldMetricsList.stream()
                .collect(Collectors.groupingBy(FieldMetrics::getField, LinkedHashMap::new, Collectors.toList()));
        //遍历聚合每组计算
        for (Map.Entry<String, List<FieldMetrics>> m : groupList.entrySet()) {
            FieldMetrics fieldMetricsNew = new FieldMetrics();
            String key = m.getKey();
            fieldMetricsNew.setField(key);
            List<FieldMetrics> groupValues = m.getValue();
            // Only groups of two or more rows go through compute; a single row's values pass along
            // as they are, keeping their own scale, while merged count, sum and avg columns get
            // three decimals.
            if (groupValues.size() > 1) {
                List<BigDecimal> groupValuesNew = Lists.newArrayList();
                for (int i = 0; i < metrics.size(); i++) {
                    // The lambda below needs an effectively final copy of the loop counter.
                    int index = i;
                    FieldFormItem metricsFormItem = metrics.get(i);
                    String aggregateType = metricsFormItem.getAggregateType();
                    //同一组的同一个度量列的所有度量值集合
                    List<BigDecimal> metricsValue = groupValues.stream()
                            .map(fieldMetrics -> fieldMetrics.getValues().get(index)).collect(Collectors.toList());
                    //计算
                    BigDecimal newValue = compute(aggregateType, metricsValue);
                    groupValuesNew.add(newValue);
                }
                fieldMetricsNew.setValues(groupValuesNew);
            } else {
                fieldMetricsNew.setValues(groupValues.get(0).getValues());
            }
            newList.add(fieldMetricsNew);
        }
        return newList;
    }

    public static BigDecimal compute(String aggregateType, List<BigDecimal> metricsValue) {
        // The average case is spelled "avg" here, unlike "average" in productMap and residueValue;
        // any other type returns null.
        switch (aggregateType) {
            case "count":
                // count and sum both add the values as doubles, so counts from several rows are
                // totalled: 1.5 and 2.25 give 3.75, set to 3.750.
                Double result = metricsValue.stream()
                        .collect(Collectors.summingDouble(BigDecimal::doubleValue));
                BigDecimal scaled = new BigDecimal(result);
                scaled = scaled.setScale(3, BigDecimal.ROUND_HALF_UP);
                return scaled;
            case "sum":
                result = metricsValue.stream()
                        .collect(Collectors.summingDouble(BigDecimal::doubleValue));
                BigDecimal sum = new BigDecimal(result);
                sum = sum.setScale(3, BigDecimal.ROUND_HALF_UP);
                return sum;
            case "avg":
                // Unweighted mean of the rows, e.g. 1, 2 and 4 give 2.333 after half-up rounding
                // to three places.
                result = metricsValue.stream()
                        .collect(Collectors.averagingDouble(BigDecimal::doubleValue));
                BigDecimal average = new BigDecimal(result);
                average = average.setScale(3, BigDecimal.ROUND_HALF_UP);
                return average;
            case "max":
                // max and min compare by doubleValue but return the original BigDecimal with its
                // own scale; when called from productList the list holds at least two values, so
                // get finds one.
                return metricsValue.stream()
                        .collect(Collectors.maxBy(Comparator.comparing(BigDecimal::doubleValue))).get();
            case "min":
                return metricsValue.stream()
                        .collect(Collectors.minBy(Comparator.comparing(BigDecimal::doubleValue))).get();
        }
        return null;
    }
}
