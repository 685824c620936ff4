/*
 * Records one workflow send-back: who returned the item to whom, when, why, between which nodes,
 * and for which record and flow instance. Lombok supplies accessors, a builder and both
 * constructors, and the table annotation maps the class to a fixed table name.
 */
package com.sylarix.form.flow.sendback.model;

import com.sylarix.intellisenseform.utils.sql.annotation.Id;
import com.sylarix.intellisenseform.utils.sql.annotation.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table(tableName = "SINO_FORM_SEND_BACK_RECORDS")
public class SendBackRecord {

    @Id(uuid = true)
    private String id;
    /**
     * 谁发起的退回
     */
    private String fromUser;
    private String fromUserId;

    /**
     * 退回给谁了
     */
    private String toUser;
    private String toUserId;

    /**
     * 什么时候退回的
     */
    private String sendBackTime;

    /**
     * 理由
     */
    private String reason;

    /**
     * 关联formRecord表
     */
    private String recordId;

    /**
     * 流程实例ID
     */
    private String flowInstanceId;

    private String fromNode;
    private String fromNodeId;
    private String toNode;
    private String toNodeId;

    /**
     * This is a primitive boolean, so a newly built record starts as false.
     */
    private boolean readed; //是否被阅读
}
