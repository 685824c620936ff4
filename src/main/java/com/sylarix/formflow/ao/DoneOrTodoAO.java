/*
 * Collects the filters, paging and sorting of a to-do or done list query, and is serialized to
 * JSON as a whole for the workflow engine; every field, including numbers and dates, is a String.
 */
package com.sylarix.formflow.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 待办、已办列表查询参数，整体转为JSON传给工作流引擎
 */
@Data
@ApiModel(value = "待办已办查询参数")
public class DoneOrTodoAO {

    private @ApiModelProperty("子系统id") String sysId;
    private @ApiModelProperty("表单id") String formDesignId;
    private @ApiModelProperty("用户id") String userId;
    /**
     * page and size arrive as text, so any arithmetic on them needs parsing first.
     */
    private @ApiModelProperty("页码，从0开始") String page;
    private @ApiModelProperty("每页条数") String size;
    private @ApiModelProperty("起始行，由页码得出") String start;
    private @ApiModelProperty("行数，由每页条数得出") String rowNum;
    private @ApiModelProperty("开始日期 yyyy-MM-dd") String startTime;
    private @ApiModelProperty("结束日期 yyyy-MM-dd") String endTime;
    private @ApiModelProperty("排序，如 receivetime,desc") String sort;
    private @ApiModelProperty("由sort得出的排序语句") String orderBy;
    private @ApiModelProperty("查询条件SQL片段") String condition;
}
