/*
 * Holds configurable display text; Lombok @Data generates its getters, setters, equals and
 * toString.
 */
package com.sylarix.config;

import lombok.Data;

@Data
public class I18N {

    /**
     * 无流程时保存按钮的文案
     */
    private String noFlowSaveButton;
}
