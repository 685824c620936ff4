/*
 * Bundles one form-data save request: the record and form design ids, a workflow item id, field
 * values, an opinion and the acting user, with Lombok-generated accessors.
 */
package com.sylarix.data.ao;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.OperationUser;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("表单业务数据")
@Data
public class SaveFormDataAO {
    @ApiModelProperty("业务数据id")
    private String id;
    @ApiModelProperty("表单设计id")
    private String formDesignId;
    @ApiModelProperty("工作流节点Id")
    private String workItemId;
    /**
     * formValues and searchValues are both MongoDB BasicDBObject key-value maps and share one
     * Swagger description, so the generated docs do not tell them apart.
     */
    @ApiModelProperty("业务数据")
    private BasicDBObject formValues;
    @ApiModelProperty("业务数据")
    private BasicDBObject searchValues;
    @ApiModelProperty("临时意见或者正式意见")
    private FlowIdea flowIdea;
    @ApiModelProperty("当前操作人")
    private OperationUser operationUser;
}
