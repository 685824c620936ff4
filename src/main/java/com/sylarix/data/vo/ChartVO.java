package com.sylarix.data.vo;

import com.sylarix.data.model.Axis;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import lombok.Data;

/**
 * 仪表盘图表数据
 */
@Data
public class ChartVO {

    /**
     * 饼图时为 PieSerie 列表, 其它图表为 BarSerie 列表
     */
    private List series;

    private Axis xAxis;

    private Axis yAxis;

    private Collection<String> xAxisDate;

    /**
     * 指标图的总值
     */
    private BigDecimal total;

    // Callers and the JSON names use getxAxis/setxAxis rather than Lombok's getXAxis.
    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public void setyAxis(Axis yAxis) {
        this.yAxis = yAxis;
    }

    public Collection<String> getxAxisDate() {
        return xAxisDate;
    }

    public void setxAxisDate(Collection<String> xAxisDate) {
        this.xAxisDate = xAxisDate;
    }
}
