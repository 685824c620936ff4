/*
 * Pairs one roleIds string with a list of department ids; Lombok adds no-arg and all-args
 * constructors (roleIds, deptIds) and value equality.
 */
package com.sylarix.core.model.rescource;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class DeptRoleItem {

    private String roleIds;
    private List<String> deptIds;

}
