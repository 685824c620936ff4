/*
 * Carries paging request parameters and a form design id; Lombok's @Data generates the accessors,
 * and the Swagger annotations describe each field for API docs.
 */
package com.sylarix.data.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 分页查询条件实体
 */
@ApiModel(value = "分页查询条件实体")
@Data
public class PageQueryCriteriaAO{
    @ApiModelProperty(value = "查询条件集")
    private String queryCriteriaItems;

    /**
     * page and size are boxed Integers, so they stay null when a request omits them.
     */
    @ApiModelProperty(value = "第几页")
    private Integer page;

    @ApiModelProperty(value = "每页显示的条数")
    private Integer size;

    @ApiModelProperty(value ="表单设计")
    private String formDesignId;
}
