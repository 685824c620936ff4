/*
 * Lombok data model for one form field used in aggregation: it carries the field name, type,
 * ordering and department grouping options, and derives the SQL aggregate to apply. Fields that
 * are not number inputs are always counted, while number inputs map their summary setting to an
 * aggregate name.
 */
package com.sylarix.core.model;

import cn.hutool.core.util.StrUtil;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 表单组件公共字段模型
 *
 */
@Data
public class FieldFormItem extends BaseFormItem {

    public static final String CALCUTE_COUNT = "count";
    public static final String CALCUTE_PERCENT = "percent";

    public static final String GROUPRULE_YEAR = "year";
    public static final String GROUPRULE_QUARTER = "quarter";
    public static final String GROUPRULE_MONTH = "month";
    public static final String GROUPRULE_WEEK = "week";
    public static final String GROUPRULE_DAY = "day";

    public static final String MAINTABLE_PRE = "m";
    public static final String CHILDTABLE_PRE = "s";

    @ApiModelProperty("主键")
    private String id;
    @ApiModelProperty("表单域名称")
    private String fieldName;
    @ApiModelProperty("组件标题")
    private String title;
    @ApiModelProperty("组件类型")
    private String fieldType;
    @ApiModelProperty("计算方式")
    private String calcute = CALCUTE_COUNT;
    @ApiModelProperty("日期字段排序方式")
    private String groupRule;
    @ApiModelProperty("部门级别")
    private String deptLevel="5";
    @ApiModelProperty("计算方式")
    private String summary;
    //是否排序
    private boolean isOrder;
    //排序类型
    private String orderType;
    //部门名称
    private boolean isDeptName;
    //部门名称分组
    private boolean isDeptLevel;
    public boolean isDeptLevel(){
        return isDeptName;
    }

    /**
     * True only for the datepicker and datetimepicker types; a null fieldType yields false because
     * equals is called on the literal.
     */
    public boolean isDateType(){
        if("datepicker".equals(fieldType)||"datetimepicker".equals(fieldType)){
            return true;
        }
        return false;
    }
    /**
     * Example: a numberInput with summary average yields avg, while any other field type yields
     * count whatever its summary holds.
     */
    public String getAggregateType(){
        if(!"numberInput".equals(fieldType)){
            //非数字输入框默认计算数量
            return CALCUTE_COUNT;
        }
        //数字输入框根据设置的类型进行计算
        return summaryToSql(this.summary);
    }

    /**
     * Empty, null or unrecognised summaries fall back to sum, so a summary of median also gives
     * sum.
     */
    private String summaryToSql(String summary){
        if(StrUtil.isEmpty(summary)){
            return "sum";
        }
        switch (summary){
            case "count":
                return "count";
            case "sum":
                return "sum";
            case "average":
                return "avg";
            case "max":
                return "max";
            case "min":
                return "min";
            default:
                return "sum";
        }
    }
}
