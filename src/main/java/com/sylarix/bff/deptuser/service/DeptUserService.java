/*
 * Contract for resolving every department id linked to a user.
 */
package com.sylarix.bff.deptuser.service;

import java.util.Collection;

public interface DeptUserService {
    Collection<String> getAllLevelDeptIdsOfUser(String userId);
}
