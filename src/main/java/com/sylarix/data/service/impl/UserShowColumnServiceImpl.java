/*
 * Stores which list columns each user shows for a form design, keeping one entry per form design
 * and user pair. saveOrUpdate first looks up an existing entry for that pair and overwrites its
 * column list, or inserts the given object when none exists.
 */
package com.sylarix.data.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.dao.UserShowColumnDao;
import com.sylarix.data.model.UserShowColumn;
import com.sylarix.data.service.UserShowColumnService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserShowColumnServiceImpl extends BaseServiceImpl<UserShowColumnDao, UserShowColumn>
        implements UserShowColumnService {

    @Override
    public List<UserShowColumn> findByFormDesignIdAndUserId(String formDesignId, String userId) {
        // Keys and values are paired by position; both must match for a record to be returned.
        String[] keyArr = {"formDesignId","userId"};
        String[] valueArr = {formDesignId, userId};
        return baseDao.findByProps(keyArr, valueArr);
    }

    /**
     * Upserts by form design and user rather than by id. When entries exist, only the first has
     * its columns replaced and is updated, and the incoming object itself is not saved; otherwise
     * the incoming object is saved as new.
     */
    @Override
    public void saveOrUpdate(UserShowColumn userShowColumn) {
        List<UserShowColumn> existList = findByFormDesignIdAndUserId(userShowColumn.getFormDesignId(), userShowColumn.getUserId());
        if(CollUtil.isNotEmpty(existList)){
            UserShowColumn existUserShowColumn = existList.get(0);
            existUserShowColumn.setColumns(userShowColumn.getColumns());
            update(existUserShowColumn);
        }else{
            save(userShowColumn);
        }
    }
}
