/*
 * Stores a dashboard in the dashboard collection: its app, navigation placement, creator, viewers
 * and component configs, which are kept as raw BSON documents.
 */
package com.sylarix.core.model.rescource;

import com.sylarix.core.model.NavigationPosition;

import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 仪表盘
 */
@Data
@Document(collection = "dashboard")
public class Dashboard {

    @Id
    private String id;
    private String title;
    private String appId;
    // 新建的仪表盘未发布
    private Boolean isPublic = false;
    private NavigationPosition navigationPosition;
    private String sysId;
    /**
     * The timestamp is kept as a string, not a Date.
     */
    private String createTime;
    private String createUserId;
    private String createUserName;
    private String createDeptId;
    private String createDeptName;
    // 查看人员
    private List<FormPermissionItem> viewers;
    // 组件配置，引用表单时带 formId、formName
    private List<org.bson.Document> components;

}
