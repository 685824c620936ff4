/*
 * MongoDB document in applicationMenu that links an application id to a menu tree of
 * ApplicationResourceModel nodes; Lombok generates accessors.
 */
package com.sylarix.core.model;

import com.sylarix.resource.model.ApplicationResourceModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@ApiModel("应用菜单")
@Document(collection = "applicationMenu")
@Data
public class ApplicationMenu {
    @ApiModelProperty("主键")
    @Id
    private String id;

    /**
     * Holds the application id as a plain string; no reference mapping is declared.
     */
    @ApiModelProperty("应用id")
    private String applicationId;

    @ApiModelProperty("菜单树")
    private List<ApplicationResourceModel> menu;
}
