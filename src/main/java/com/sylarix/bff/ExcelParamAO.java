/*
 * Request body for an Excel export. It names the form design to read, the requesting user,
 * department and roles, the columns to write, the filter criteria and an optional sort.
 */
package com.sylarix.bff;

import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.QueryCriteriaItem;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import org.springframework.data.domain.Sort;

/**
 * 导出Excel参数
 */
@Data
public class ExcelParamAO {
    @ApiModelProperty("表单设计id")
    private String formDesignId;
    @ApiModelProperty("用户id")
    private String userId;
    @ApiModelProperty("部门id")
    private String deptId;
    @ApiModelProperty("角色id")
    private List<String> roleIds;
    @ApiModelProperty("导出列")
    private List<FormItem> columns;
    @ApiModelProperty("查询条件")
    private List<QueryCriteriaItem> queryCriteriaItems;
    @ApiModelProperty("排序")
    private SortParam sort;

    /**
     * Sorts by one field name, with the direction given as Spring Data's ASC or DESC.
     */
    @Data
    public static class SortParam {
        @ApiModelProperty("排序字段")
        private String name;
        @ApiModelProperty("排序方向 ASC/DESC")
        private Sort.Direction direction;
    }
}
