/*
 * Holds one write-list record as plain string fields covering title, workflow, user, form URL,
 * receive time, log id and previous user name.
 */
package com.sylarix.core.model;

public class FlowWrite {
    private String id;
    private String attr;
    private String title;
    private String workflowinfoid;
    private String stattag;
    private String sys_id;
    private String user_id;
    private String formurl;
    private String workflowid;
    private String receivetime;
    private String recordid;
    private String logid;
    private String workflowname;
    private String preUserName;
}
