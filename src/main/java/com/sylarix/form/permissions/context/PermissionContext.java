package com.sylarix.form.permissions.context;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @description:权限收集的上下文
 */
@Data
@AllArgsConstructor
public class PermissionContext {

  /**
   * 表单设计对象
   */
  private FormDesign formDesign;

  /**
   * 表单数据
   */
  private BasicDBObject formData;
  /**
   * 工作项id
   */
  private String workItemId;
  /**
   * 用来判断是否具备权限
   */
  private String userId;
  /**
   * 页面类型
   */
  private PageType pageType;
  /**
   * 当前节点，流程数据挂起时，流程自动打开其为开始节点,其他均为当前节点
   */
  private FlowNode currentFlowNode;
  /**
   * 表单项
   */
  private List<FormItem> formItemList;

}
