/*
 * Feeds SummaryHelper chart rows, pie counts and sorted slice maps, and checks how they combine.
 * productList merges rows that share a label, one aggregate per column. productMap merges slices
 * and may sort them. residueValue sums up the slices past the first n.
 */
package com.sylarix.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.core.dashboard.FieldMetrics;
import com.sylarix.core.helpers.MetricsBean;
import com.sylarix.core.model.FieldFormItem;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Regrouping of chart rows after dates or departments were turned into buckets, and the rest of a
 * pie beyond its first slices.
 */
class SummaryHelperTest {

    @Test
    void rowsOfOneBucketMergeByEachAggregateInTheOrderTheyCameIn() {
        // The five metrics line up with the five values of each row by position. The last is an
        // input field, so its values are counts.
        List<FieldFormItem> metrics = List.of(metric("numberInput", "sum"), metric("numberInput", "average"),
                metric("numberInput", "max"), metric("numberInput", "min"), metric("input", "sum"));
        // Two rows share the label for February 2024, and the first label seen stays first in the
        // result.
        List<FieldMetrics> merged = SummaryHelper.productList(metrics, List.of(row("2024年02", 10, 10, 10, 10, 1),
                row("2024年01", 5, 5, 5, 5, 1), row("2024年02", 2.5, 4, 3, 3, 2)));

        assertThat(merged.stream().map(FieldMetrics::getField)).containsExactly("2024年02", "2024年01");
        // sum, plain mean of the rows, max, min, and the counts of a non-number field added up
        assertThat(merged.get(0).getValues()).usingElementComparator(BigDecimal::compareTo)
                .containsExactly(new BigDecimal("12.5"), new BigDecimal("7"), new BigDecimal("10"), new BigDecimal("3"), new BigDecimal("3"));
        assertThat(merged.get(1).getValues()).usingElementComparator(BigDecimal::compareTo)
                .containsExactly(new BigDecimal("5"), new BigDecimal("5"), new BigDecimal("5"), new BigDecimal("5"), new BigDecimal("1"));
    }

    @Test
    void pieSlicesMergeCountsAndSortByValueWhenAsked() {
        List<MetricsBean> counts = List.of(new MetricsBean("JT-BGS", 2.0, 1), new MetricsBean("JT-CW", 1.0, 2),
                new MetricsBean("JT-BGS", 3.0, 3), new MetricsBean("FGS-ZH", 4.0, 4));
        // The count merges JT-BGS to 2 + 3 = 5. Without an order type the slices keep the order
        // they first came in.
        assertThat(plain(SummaryHelper.productMap(metric("input", "count"), counts)))
                .containsExactly(Map.entry("JT-BGS", 5.0), Map.entry("JT-CW", 1.0), Map.entry("FGS-ZH", 4.0));

        FieldFormItem desc = metric("numberInput", "sum");
        desc.setOrderType("desc");
        // A desc sum gives 5, 4, 1 in falling order.
        assertThat(plain(SummaryHelper.productMap(desc, counts)))
                .containsExactly(Map.entry("JT-BGS", 5.0), Map.entry("FGS-ZH", 4.0), Map.entry("JT-CW", 1.0));
        FieldFormItem asc = metric("numberInput", "average");
        asc.setOrderType("asc");
        // An asc average makes JT-BGS (2 + 3) / 2 = 2.5, and the slices then rise 1, 2.5, 4.
        assertThat(plain(SummaryHelper.productMap(asc, counts)))
                .containsExactly(Map.entry("JT-CW", 1.0), Map.entry("JT-BGS", 2.5), Map.entry("FGS-ZH", 4.0));
    }

    @Test
    void theRestBeyondTheFirstSlicesFollowsTheSummary() {
        Map<String, BigDecimal> sorted = new LinkedHashMap<>();
        sorted.put("a", new BigDecimal("300"));
        sorted.put("b", new BigDecimal("250.5"));
        sorted.put("c", new BigDecimal("120"));
        sorted.put("d", new BigDecimal("80"));

        // Past the first two slices: sum 120 + 80 = 200, and below count 250.5 + 120 + 80 = 450.5.
        // The average is (120 + 80) / 2 = 100, the max of 120 and 80 is 120, and past the first
        // one the min is 80.
        assertThat(SummaryHelper.residueValue(sorted, "sum", 2)).isEqualByComparingTo("200");
        assertThat(SummaryHelper.residueValue(sorted, "count", 1)).isEqualByComparingTo("450.5");
        assertThat(SummaryHelper.residueValue(sorted, "average", 2)).isEqualByComparingTo("100");
        assertThat(SummaryHelper.residueValue(sorted, "max", 2)).isEqualByComparingTo("120");
        assertThat(SummaryHelper.residueValue(sorted, "min", 1)).isEqualByComparingTo("80");
        // nothing left beyond the top four
        assertThat(SummaryHelper.residueValue(sorted, "average", 4)).isEqualByComparingTo("0");
    }

    private static FieldFormItem metric(String fieldType, String summary) {
        FieldFormItem metric = new FieldFormItem();
        metric.setFieldType(fieldType);
        metric.setSummary(summary);
        return metric;
    }

    private static FieldMetrics row(String field, double... values) {
        FieldMetrics row = new FieldMetrics();
        row.setField(field);
        for (double value : values) {
            // The values are appended to the list the row already holds, as the rows are built.
            row.getValues().add(BigDecimal.valueOf(value));
        }
        return row;
    }

    private static Map<String, Double> plain(Map<String, BigDecimal> map) {
        // The LinkedHashMap keeps the order under test, and doubles give simple equal values. The
        // merge function never runs, because a map's keys can't repeat.
        return map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().doubleValue(),
                (a, b) -> a, LinkedHashMap::new));
    }
}
