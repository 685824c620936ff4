package com.sylarix.form.permissions.context;

/**
 * @description:
 *
 * 不同的页面可以对流程按钮和表单项做相应的权限控制，下面的顺序请不要更改
 */
public enum  PageType {
  DRAFT,//草稿打开的情况
  WAIT_DO,//待办打开的情况
  DONE_WORK,//一律是只读模式
  QUERY;
}
