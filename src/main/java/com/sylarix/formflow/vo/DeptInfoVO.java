/*
 * Wraps a department query reply: a status string and the matching Dept list.
 */
package com.sylarix.formflow.vo;

import lombok.Data;

import java.util.List;

/**
 * 按SQL查询部门的响应，status 为 "1" 表示成功
 */
@Data
public class DeptInfoVO {
    private String status;
    private List<Dept> message;
}
