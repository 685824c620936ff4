/*
 * Defines one serial-number category in sequenceType, titled after its serial-number component;
 * records and current values refer to it by sequenceTypeId.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("流水号类别")
@Document(collection = "sequenceType")
@Data
public class SequenceType {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("名称（流水号组件标题）")
    private String title;

    @ApiModelProperty("创建时间")
    private Date createTime;
}
