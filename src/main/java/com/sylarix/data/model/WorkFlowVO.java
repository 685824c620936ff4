/*
 * Lombok data holder pairing a workflow node's id with its name.
 */
package com.sylarix.data.model;

import lombok.Data;

@Data
public class WorkFlowVO {
    private String workNodeId;
    private String workNodeName;
}
