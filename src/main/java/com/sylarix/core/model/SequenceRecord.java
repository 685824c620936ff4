/*
 * Records one issued serial number in sequenceRecord: the type and dimension it came from, its
 * value and status, and the form data, user and department holding it.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("流水号记录")
@Document(collection = "sequenceRecord")
@Data
public class SequenceRecord {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("流水号类别id")
    private String sequenceTypeId;

    /**
     * Together with sequenceTypeId, this names the counter the value was drawn from.
     */
    @ApiModelProperty("维度")
    private String dimension;

    @ApiModelProperty("流水号值")
    private Integer value;

    @ApiModelProperty("状态：申请占用、占用等")
    private String status;

    @ApiModelProperty("占用的表单数据id")
    private String formValueId;

    @ApiModelProperty("占用用户id")
    private String userId;

    @ApiModelProperty("占用用户姓名")
    private String userName;

    @ApiModelProperty("占用部门id")
    private String deptId;

    @ApiModelProperty("占用部门名称")
    private String deptName;
}
