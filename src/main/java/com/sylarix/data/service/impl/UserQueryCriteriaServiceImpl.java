/*
 * Finds the saved query-criteria entries that one user has stored for one form design, matching
 * both fields together.
 */
package com.sylarix.data.service.impl;

import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.dao.UserQueryCriteriaDao;
import com.sylarix.data.model.UserQueryCriteria;
import com.sylarix.data.service.UserQueryCriteriaService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserQueryCriteriaServiceImpl extends BaseServiceImpl<UserQueryCriteriaDao, UserQueryCriteria>
        implements UserQueryCriteriaService {
    @Override
    public List<UserQueryCriteria> findByFormDesignIdAndUserId(String formDesignId, String userId) {
        // Keys and values are paired by position, so both arrays must keep the same order.
        String[] keyArr = {"formDesignId","userId"};
        String[] valueArr = {formDesignId, userId};
        return baseDao.findByProps(keyArr, valueArr);
    }
}
