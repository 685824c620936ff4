package com.sylarix.core.model.rescource;

import java.util.List;

import lombok.Data;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A resource sent to the resource centre (a form, dashboard or role management page with its
 * roles); each one sent is also stored, the latest per workId by time.
 */
@Data
@Document(collection = "resourceModel")
public class ResourceModel {

    private String flowId;
    private String workId;
    private String workName;
    private String title;
    private String time;
    private String subId;
    private String applyUserId;
    private String applyUserName;
    private String applyDeptId;
    private String applyDeptName;
    private String ext;
    private ResourcePosition position;
    private List<RlsyInfo> rlsyConfig;

}
