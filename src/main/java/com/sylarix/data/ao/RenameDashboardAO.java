/*
 * Holds the dashboard id and the new name for a dashboard rename request, with Lombok-generated
 * accessors.
 */
package com.sylarix.data.ao;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("仪表盘重命名")
@Data
public class RenameDashboardAO {
    @ApiModelProperty("仪表盘设计id")
    private String dashboardId;
    @ApiModelProperty("新名字")
    private String newName;
    private String resourceId;
}
