/*
 * Carries one form's business data with its design, workflow state, permissions and send-back
 * record in a single Lombok bean with generated accessors. Values and query values are free-form
 * key/value documents, and two fields are marked transient so Spring Data leaves them out of
 * persistence.
 */
package com.sylarix.data.model;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.CurrentWriteInfo;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.form.flow.sendback.model.SendBackRecord;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.bson.Document;
import org.springframework.data.annotation.Transient;

@Data
@ApiModel(value = "表单业务数据")
@NoArgsConstructor
public class FormData {

    @ApiModelProperty("业务Id")
    private String id;

    @ApiModelProperty("表单设计配置")
    private FormDesign formDesign;

    /**
     * A BasicDBObject is a key/value map, so this class does not fix which fields it holds.
     */
    @ApiModelProperty("业务数据")
    private BasicDBObject formValues;

    @ApiModelProperty("查询数据")
    private BasicDBObject searchValue;

    @ApiModelProperty("流程意见列表")
    private List<FlowIdea> flowIdeas;

    @ApiModelProperty("临时意见")
    private FlowIdea flowIdea;

    @ApiModelProperty("权限数据")
    private PermissionVO permission;

    @ApiModelProperty("工作流")
    private Document flowNode;

    @ApiModelProperty("经过的节点")
    private List<FlowNode> passNodes;

    @ApiModelProperty("退回记录")
    private SendBackRecord sendBackRecord;

    @Transient
    private String msg;

    /**
     * 当前节点填写权限信息
     */
    @Transient
    private List<CurrentWriteInfo> currentWriteInfo;

    /**
     * Every other field stays null, so the instance carries only the message.
     */
    public FormData(String msg){
        this.msg = msg;
    }
}
