/*
 * Models the engine's reply to one flow action: a success flag, a message and the SQL statements
 * it ran.
 */
package com.sylarix.formflow.models;

import lombok.Data;

import java.util.List;

/**
 * 工作流引擎动作（退回、撤回、转交、办结、挂起、恢复）的响应
 */
@Data
public class SimpleFlowActionResponse {
    private static final String FLAG_SUCCESS = "1";
    private static final String FLAG_FAILURE = "0";

    /**
     * "1" 表示成功
     */
    private String flag;
    private String message;
    /**
     * 引擎对待阅表执行的SQL
     */
    private List<String> read;
    /**
     * 引擎对待办表执行的SQL
     */
    private List<String> write;

    /**
     * Any flag other than "1", including null or "0", counts as failure.
     */
    public boolean isSuccess() {
        return FLAG_SUCCESS.equals(flag);
    }

    /**
     * Builds a failed reply with flag "0"; read and write stay null.
     */
    public static SimpleFlowActionResponse error(String message) {
        SimpleFlowActionResponse response = new SimpleFlowActionResponse();
        response.setFlag(FLAG_FAILURE);
        response.setMessage(message);
        return response;
    }
}
