/*
 * Holds one read-list record as plain string fields covering title, department, user, workflow,
 * form URL and read time.
 */
package com.sylarix.core.model;

public class FlowRead {
    private String id;
    private String title;
    private String attr;
    private String filetypeid;
    private String dept_id;
    private String user_id;
    private String recordid;
    private String stattag;
    private String workflowid;
    private String formurl;
    private String sys_id;
    private String readtime;
    private String workflowname;
}
