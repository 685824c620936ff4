/*
 * Records which columns one user chose to show in a form's list, keyed by formDesignId and userId,
 * each kept as a ShowColumn.
 */
package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 用户在某表单列表中自定义的展示列, 每个用户每个表单一条
 */
@Data
@ApiModel("自定义展示列")
public class UserShowColumn {

    @ApiModelProperty("主键")
    private String id;

    @ApiModelProperty("表单设计id")
    private String formDesignId;

    @ApiModelProperty("用户id")
    private String userId;

    @ApiModelProperty("展示列")
    private List<ShowColumn> columns;
}
