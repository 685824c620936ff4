/*
 * Lombok bean pairing a form design with an integer update state and a message string.
 */
package com.sylarix.bff;

import com.sylarix.core.model.FormDesign;

import lombok.Data;

@Data
public class FormPubVO{
    private FormDesign formDesign;
    /**
     * 更新状态
     */
    private Integer updateState;
    private String msg;
}
