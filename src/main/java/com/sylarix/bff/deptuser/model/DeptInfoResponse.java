/*
 * Department lookup reply; it counts as successful only when status is exactly the text 1, so null
 * fails.
 */
package com.sylarix.bff.deptuser.model;

import lombok.Data;

import java.util.Collection;

@Data
public class DeptInfoResponse {

    private String status;

    private Collection<DeptInfo> deptInfo;

    public boolean isSuccess() {
        return "1".equals(status);
    }

}
