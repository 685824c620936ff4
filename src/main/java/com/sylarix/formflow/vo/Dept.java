/*
 * Maps one department row, keeping lower-case and snake_case source field names.
 */
package com.sylarix.formflow.vo;

import lombok.Data;

/**
 * 统一授权 sys_flow_dept 的部门
 */
@Data
public class Dept {
    private String deptid;
    private String deptname;
    /**
     * 层级编码，每级4位
     */
    private String tree_id;
    /**
     * 部门编码
     */
    private String note;
}
