/*
 * Request body for a dashboard chart query on one form: dimensions, metrics, filters and sort
 * options, plus the caller's user, dept and roles for permission filtering. whereSql carries the
 * condition that is built on the server.
 */
package com.sylarix.data.ao;

import com.sylarix.core.model.FieldFormItem;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.model.SortInfo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@ApiModel("仪表盘组合查询条件")
@Data
public class CombinedGroupAO {

    @ApiModelProperty("表单设计id")
    private String formId;

    @ApiModelProperty("图表类型, 如 pie_chart、column_chart、metric_chart")
    private String type;

    @ApiModelProperty("维度列表")
    private List<FieldFormItem> xFields;

    @ApiModelProperty("指标列表")
    private List<FieldFormItem> metrics;

    @ApiModelProperty("过滤器列表")
    private List<FilterItem> filter;

    @ApiModelProperty("排序信息, 取第一条")
    private List<SortInfo> sort;

    /**
     * Both sort flags are primitives, so a value missing from the JSON reads as false.
     */
    @ApiModelProperty("是否按指标排序")
    private boolean metricSort;

    @ApiModelProperty("是否按维度排序")
    private boolean xFieldSort;

    @ApiModelProperty("是否限制维度值数量")
    private boolean needSize;

    /**
     * Boxed, so it stays null when the client sends no size.
     */
    @ApiModelProperty("维度值数量")
    private Integer size;

    @ApiModelProperty("数据权限, self 时按当前用户的权限过滤")
    private String permission;

    @ApiModelProperty("当前用户id")
    private String userId;

    @ApiModelProperty("当前部门id")
    private String deptId;

    /**
     * Role ids come from the caller; this class looks nothing up.
     */
    @ApiModelProperty("当前用户角色id")
    private List<String> roleIds;

    /**
     * 由服务端根据权限和过滤器生成
     */
    private String whereSql;

    // Callers use getxFields/isXFieldSort; the lower-case setters bind the JSON names "xFields" and "xFieldSort".
    public List<FieldFormItem> getxFields() {
        return xFields;
    }

    public void setxFields(List<FieldFormItem> xFields) {
        this.xFields = xFields;
    }

    public boolean isXFieldSort() {
        return xFieldSort;
    }

    public void setxFieldSort(boolean xFieldSort) {
        this.xFieldSort = xFieldSort;
    }
}
