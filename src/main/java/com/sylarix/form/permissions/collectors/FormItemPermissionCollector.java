/*
 * Produces one read-only and hidden permission per form item, using the current flow node's field
 * authorisation map keyed by field name. Each item looks up its own entry. isReadOnly applies
 * page-level rules before falling back to the entry's readOnly flag, and isHidden reads the
 * entry's hidden flag.
 */
package com.sylarix.form.permissions.collectors;

import com.google.gson.internal.LinkedTreeMap;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.Permission;
import com.sylarix.form.permissions.context.PageType;
import com.sylarix.form.permissions.context.PermissionContext;
import com.sylarix.intellisenseform.utils.constants.FormDataConstants;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * @description:表单项的权限收集器
 */
@Component
public class FormItemPermissionCollector implements PermissionCollector {

  /**表单项权限收集*/
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public List<Permission> collect(final PermissionContext context) {
    BasicDBObject fieldsAuth = context.getCurrentFlowNode().getFieldsAuth();
    if (fieldsAuth == null) {
      // A node with no field map yields no form-item permissions at all, not a list of defaults.
      return Collections.emptyList();
    }
    List<FormItem> formItemList = context.getFormItemList();
    return formItemList.stream()
        .map(formItem -> {
          LinkedTreeMap fieldValue = (LinkedTreeMap) fieldsAuth.get(formItem.getFieldName());
          return Permission.builder()
              .name(formItem.getFieldName())
              .readOnly(isReadOnly(context.getPageType(),fieldValue,context.getUserId(),context.getFormData()))
              .hidden(isHidden(fieldValue))
              .build();
        })
        .collect(Collectors.toList());
  }

  public boolean isReadOnly(final PageType pageType, final LinkedTreeMap fieldValue,final String currentUserId,final BasicDBObject formData) {
    /**已办页面一律是只读模式*/
    if (pageType == PageType.DONE_WORK) {
      return true;
    }
    /**查询页面只有挂起且属于当前用户时才可编辑，其余一律是只读*/
    if (pageType == PageType.QUERY && (!FormDataConstants.FORM_DATA_VALUE_SUSPEND_ISSUSPEND.equals(formData.getString("suspend")) || !currentUserId.equals(formData.getString("userId")))) {
      return true;
    }
    if (fieldValue == null) {
      // A field that has no entry in the map is editable, and isHidden likewise leaves it visible.
      return false;
    }
    // Boolean.parseBoolean is true only for the text true in any letter case, so any other stored
    // value means editable.
    return Boolean.parseBoolean(fieldValue.get("readOnly").toString());
  }

  public boolean isHidden(final LinkedTreeMap fieldValue) {
    if (fieldValue == null) {
      return false;
    }
    return Boolean.parseBoolean(fieldValue.get("hidden").toString());
  }

}
