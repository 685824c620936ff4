/*
 * Stores one reusable opinion phrase for a user in userCommonIdea; a user may have many, linked
 * only by userId.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("用户常用意见")
@Document(collection = "userCommonIdea")
@Data
public class UserCommonIdea {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("所属用户id")
    private String userId;

    @ApiModelProperty("意见内容")
    private String content;
}
