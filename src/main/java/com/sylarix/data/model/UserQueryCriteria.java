/*
 * Holds one user's saved filter for a form's list, keyed by formDesignId and userId, with its
 * conditions kept as a list of items.
 */
package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 用户在某表单列表中保存的自定义查询条件
 */
@Data
@ApiModel("自定义查询条件")
public class UserQueryCriteria {

    @ApiModelProperty("主键")
    private String id;

    @ApiModelProperty("表单设计id")
    private String formDesignId;

    @ApiModelProperty("用户id")
    private String userId;

    @ApiModelProperty("查询条件集")
    private List<QueryCriteriaItem> queryCriteriaItems;
}
