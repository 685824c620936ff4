package com.sylarix.form.permissions.constants;

/**
 * @description:
 *
 * 表单权限项名称
 * 1.表单字段项需要用户从表单本身获取字段名
 * 2.流程按钮权限需要从流程配置中获取字段名
 * 3.该类包含两类按钮权限：其一是非通用按钮，像撤回，挂起，恢复等按钮，但是这些按钮需要暴露给用户，然后对它做权限控制，不然默认是不开放的
 *     其二是除了流程配置之外，需要暴露给用户的按钮
 */
public class PermissionItemNames {

  /**流程按钮权限项*/

  /**
   * 保存按钮的字段名
   */
  public static final String BUTTON_NAME_SAVE = "save";
  /**
   * 提交按钮的字段名
   */
  public static final String BUTTON_NAME_SUBMIT = "submit";
  /**
   * 结束按钮的字段名
   */
  public static final String BUTTON_NAME_END = "end";
  /**
   * 打印按钮的字段名
   */
  public static final String BUTTON_NAME_PRINT = "print";
  /**
   * 退回按钮的字段名
   */
  public static final String BUTTON_NAME_BACK = "back";
  /**
   * 送回草稿按钮的字段名
   */
  public static final String BUTTON_NAME_BACK_DRAFT = "sendBackDraft";

  /**额外开放的流程面板权限项*/

  /**
   * 退回记录面板的字段名
   */
  public static final String PANEL_SEND_BACK_RECORD = "sendBackRecord";

  /**额外开放的流程按钮权限项*/

  /**
   * 挂起按钮的字段名
   */
  public static final String BUTTON_NAME_SUSPEND = "cancelBack";
  /**
   * 恢复按钮的字段名
   */
  public static final String BUTTON_NAME_RESUME = "regainFlow";
  /**
   * 撤回按钮的字段名
   */
  public static final String BUTTON_NAME_TAKEBACK = "takeback";

}
