/*
 * Spring component that fetches department data as one string through the injected
 * WorkFlowManager.
 */
package com.sylarix.core.service;

import com.sylarix.formflow.manager.WorkFlowManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkFlowService {
    @Autowired
    private WorkFlowManager workFlowManager;

    //获取所有机构信息，返回json字符串
    public String getDeptAll(){
        // Has no WHERE clause, so every sys_flow_dept row comes back in four columns.
        String sql = "select deptid,deptname,tree_id,note from sys_flow_dept";
        String Data = workFlowManager.getDeptDataBySql(sql);
        return Data;
    }
}
