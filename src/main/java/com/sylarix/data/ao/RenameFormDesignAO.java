/*
 * Holds the form design id and the new name for a form rename request, with Lombok-generated
 * accessors.
 */
package com.sylarix.data.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("表单重命名")
@Data
public class RenameFormDesignAO {
    @ApiModelProperty("表单设计id")
    private String formDesignId;
    @ApiModelProperty("新名字")
    private String newName;
    private String resourceId;
}
