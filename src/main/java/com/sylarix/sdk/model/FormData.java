package com.sylarix.sdk.model;

import java.util.HashMap;

/**
 * 表单业务数据: 字段名→值, 含 id、userId、deptId、status、workflowid 等标准字段
 */
public class FormData extends HashMap<String, Object> {
}
