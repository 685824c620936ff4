/*
 * Counter document in sequenceValue; currentValue is boxed, so a document can hold null rather
 * than 0 until it is set.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 每个流水号类别在每个维度下的当前值
 */
@ApiModel("流水号当前值")
@Document(collection = "sequenceValue")
@Data
public class SequenceValue {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("流水号类别id")
    private String sequenceTypeId;

    /**
     * Free-form string; together with sequenceTypeId it identifies one counter.
     */
    @ApiModelProperty("维度")
    private String dimension;

    @ApiModelProperty("当前值")
    private Integer currentValue;

    @ApiModelProperty("创建时间")
    private Date createTime;
}
