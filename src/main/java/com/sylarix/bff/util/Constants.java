/*
 * Holds the keys and values for form data fields: a suspend flag stored as "1" or "0", and a
 * status field with two display values.
 */
package com.sylarix.bff.util;

public class Constants {
    /**
     * 挂起标识
     */
    public final static String FORM_DATA_KEY_SUSPEND = "suspend";
    public final static String FORM_DATA_VALUE_SUSPEND_ISSUSPEND = "1";
    public final static String FORM_DATA_VALUE_SUSPEND_ISRESUME = "0";

    /**
     * 状态标识
     */
    public final static String FORM_DATA_KEY_STATUS = "status";
    public final static String FORM_DATA_VALUE_STATUS_ISSUSPEND = "已撤办";
    public final static String FORM_DATA_VALUE_STATUS_FLOWING = "流转中";
}
