/*
 * Holds a department's id and name as a plain bean whose accessors, equals, hashCode and toString
 * are generated by Lombok.
 */
package com.sylarix.data.vo;

import lombok.Data;

@Data
public class DeptInfoVO {

    private String deptid;

    private String deptname;
}
