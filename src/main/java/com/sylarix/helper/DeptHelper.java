/*
 * Turns department IDs into each department's note value, keeping only departments at a requested
 * tree level. It fetches the full department list from the workflow service as JSON, indexes it by
 * department ID, and then looks up each key. A department's level is its tree_id length divided by
 * 4, and the level "5" accepts every level. The service lives in a static field set by a Spring
 * setter, so the static methods work only after the bean has been created.
 */
package com.sylarix.helper;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.service.WorkFlowService;
import com.sylarix.formflow.vo.Dept;
import com.sylarix.formflow.vo.DeptInfoVO;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeptHelper {
    /**
     * Static so the static helpers can reach the bean; it stays null until Spring calls the setter
     * below.
     */
    private static WorkFlowService workFlowService;

    @Autowired
    public void setWorkFlowService(WorkFlowService workFlowService) {
        DeptHelper.workFlowService = workFlowService;
    }


    /**
     * 部门ID  转 部门编码
     * @param keys  部门ID
     * @param deptLevel 部门层级 {deptLevel}
     */
    public static Collection<String> converterByDeptId(Collection<String> keys, String deptLevel) {
        // A null or empty input is returned unchanged, and no remote call is made.
        if (CollUtil.isNotEmpty(keys)) {
            // The LinkedHashSet keeps the first-seen order and drops duplicate results.
            Set<String> newKeys = new LinkedHashSet<>(keys.size());
            // The whole department list is fetched once per call and shared by every key.
            Map<String, Dept> deptMap = processMessage();
            keys.forEach(deptId -> {
                // IDs that are unknown or at the wrong level give null or empty and are left out,
                // so the result can be smaller than the input.
                String newKey = processByDeptLevel(deptId, deptLevel, deptMap);
                if (StrUtil.isNotEmpty(newKey)) {
                    newKeys.add(newKey);
                }
            });
            return newKeys;
        }
        return keys;
    }


    /**
     * 调接口 获取部门全部数据
     * @return  Map<String, Dept>
     */
    public static Map<String, Dept> processMessage() {
        String result = workFlowService.getDeptAll();
        DeptInfoVO deptInfoVO = JSONObject.parseObject(result, DeptInfoVO.class);
        // Any status other than "1" is treated as a failed call.
        if (!"1".equals(deptInfoVO.getStatus())) {
            throw new FormException("调获取部门全部数据报错");
        } else {
            List<Dept> depts = deptInfoVO.getMessage();
            if (CollUtil.isNotEmpty(depts)) {
                // Collectors.toMap throws IllegalStateException if two departments share an ID.
                return depts.stream().collect(Collectors.toMap(Dept::getDeptid, dept -> dept));
            }
        }
        // Also reached when the service returns no departments; processByDeptLevel then returns
        // null for every ID.
        return null;
    }


    public static String processByDeptLevel(String deptId, String deptLevel, Map<String, Dept> deptMap) {
        if (CollUtil.isEmpty(deptMap)) {
            return null;
        }
        Dept dept = deptMap.get(deptId);
        if (dept == null) {
            return null;
        }
        String treeId = dept.getTree_id();
        // Each four characters of tree_id is one level, e.g. a 12-character tree_id gives level 3.
        Integer deptLevel_a = treeId.length() / 4;
        // Example: deptLevel "3" matches only that 12-character tree_id, while "5" returns the
        // note whatever the length.
        if (!deptLevel.equals(deptLevel_a.toString()) && !"5".equals(deptLevel)) {
            return null;
        } else {
            return dept.getNote();
        }
    }


}
