/*
 * Keys and values that mark a form entry's suspend state: "suspend" holds "1" or "0", and "status"
 * holds a display label.
 */
package com.sylarix.intellisenseform.utils.constants;

public class FormDataConstants {

    /**
     * suspendIsSuspend: 撤办
     * suspendIsResume: 重办
     * suspend: 是否撤办或重办
     */
    public static final String FORM_DATA_KEY_SUSPEND = "suspend";
    public static final String FORM_DATA_VALUE_SUSPEND_ISSUSPEND = "1";
    public static final String FORM_DATA_VALUE_SUSPEND_ISRESUME = "0";

    /**
     * hasSuspend: 已撤办
     * flowing: 流转中
     * status: 撤办或重办时标志
     */
    public static final String FORM_DATA_KEY_STATUS = "status";
    /**
     * These labels are stored as exact Chinese strings, so readers must compare against these same
     * constants.
     */
    public static final String FORM_DATA_VALUE_STATUS_ISSUSPEND = "已撤办";
    public static final String FORM_DATA_VALUE_STATUS_FLOWING = "流转中";



}
