/*
 * Stores one data dictionary entry in the dataDictionary collection as a tree node: parentId links
 * it to its parent, rootId points to the top of its tree, and children holds nested entries when a
 * tree is returned.
 */
package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("数据字典项")
@Document(collection = "dataDictionary")
@Data
public class DataDictionary {
    @ApiModelProperty("主键")
    @Id
    private String id;

    @ApiModelProperty("字典项名称（唯一）")
    private String name;

    @ApiModelProperty("字典项标题")
    private String title;

    @ApiModelProperty("上级id，根为空")
    private String parentId;

    @ApiModelProperty("根节点id")
    private String rootId;

    @ApiModelProperty("下级字典项")
    private List<DataDictionary> children;
}
