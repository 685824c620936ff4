/*
 * Resolves a user's department ids through remote HTTP lookups whose URLs come from UrlBuild: one
 * request for the user's departments, then one per department for its superior departments.
 * Superior ids come first, then the user's own, and a null or unsuccessful reply counts as no
 * data.
 */
package com.sylarix.bff.deptuser.service.impl;

import com.google.common.collect.Lists;
import com.sylarix.bff.deptuser.model.DeptInfo;
import com.sylarix.bff.deptuser.model.DeptInfoResponse;
import com.sylarix.bff.deptuser.service.DeptUserService;
import com.sylarix.config.UrlBuild;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class DeptUserServiceImpl implements DeptUserService {

    @Autowired
    public UrlBuild urlBuild;

    @Override
    public Collection<String> getAllLevelDeptIdsOfUser(String userId) {
        Collection<DeptInfo> allDepts = this.getAllDeptByUserId(userId);

        if (allDepts != null) {
            List<String> allDeptIds = allDepts.stream().map(DeptInfo::getDeptid).collect(Collectors.toList());

            // The mapping is lazy, so these per-department requests run one after another during
            // the collect below.
            Stream<String> superDeptIds = allDeptIds.stream().flatMap(deptId -> {
                Collection<DeptInfo> superDepts = this.getAllSuperDeptById(deptId);

                // flatMap treats a null stream as empty, so a failed lookup adds no ids.
                return superDepts != null ? superDepts.stream().map(DeptInfo::getDeptid) : null;
            });

            // Duplicates are kept: a department reached from two departments appears once for
            // each.
            return Stream.concat(superDeptIds, allDeptIds.stream()).collect(Collectors.toList());
        }

        // Reached only when the first lookup fails or is unsuccessful.
        return Lists.newArrayList();
    }

    private Collection<DeptInfo> getAllDeptByUserId(String userId) {
        RestTemplate restTemplate = new RestTemplate();
        String getAllDeptByUserIdUrl=urlBuild.getGetAllDeptByUserId();
        // userId fills the {userId} template variable, so RestTemplate encodes it into the query
        // string.
        DeptInfoResponse deptInfoResponse = restTemplate.getForObject(getAllDeptByUserIdUrl+"?userId={userId}", DeptInfoResponse.class, userId);

        if (deptInfoResponse != null && deptInfoResponse.isSuccess()) {
            return deptInfoResponse.getDeptInfo();
        }
        return null;
    }

    private Collection<DeptInfo> getAllSuperDeptById(String deptId) {
        RestTemplate restTemplate = new RestTemplate();
        String getAllSuperDeptByIdUrl=urlBuild.getGetAllSuperDeptById();
        DeptInfoResponse superDeptInfoResponse = restTemplate.getForObject(getAllSuperDeptByIdUrl+"?deptId={deptId}", DeptInfoResponse.class, deptId);

        if (superDeptInfoResponse != null && superDeptInfoResponse.isSuccess()) {
            return superDeptInfoResponse.getDeptInfo();
        }
        return null;
    }

}
