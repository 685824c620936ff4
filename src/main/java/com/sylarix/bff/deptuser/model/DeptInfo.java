/*
 * Department id and name pair; Lombok generates accessors, equals and hashCode.
 */
package com.sylarix.bff.deptuser.model;

import lombok.Data;

@Data
public class DeptInfo {

    private String deptid;

    private String deptname;

}
