/*
 * Reports whether a flow operation succeeded, together with a message.
 */
package com.sylarix.form.flow.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 流程操作结果
 */
@Data
@AllArgsConstructor
public class Result {
    private boolean success;
    private String msg;
}
