/*
 * Appends one status change for a serial-number record to sequenceStatusLog, linked by
 * sequenceRecordId and stamped with a Date, building a history of that record's statuses.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("流水号状态日志")
@Document(collection = "sequenceStatusLog")
@Data
public class SequenceStatusLog {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("流水号记录id")
    private String sequenceRecordId;

    @ApiModelProperty("状态")
    private String status;

    @ApiModelProperty("记录时间")
    private Date createTime;
}
