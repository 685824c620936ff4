/*
 * Saves a user's chosen list columns and reads them back per form design and user, falling back to
 * an empty list when nothing is stored.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.bff.apis.UserShowColumnApis;
import com.sylarix.data.model.ShowColumn;
import com.sylarix.data.model.UserShowColumn;
import com.sylarix.data.service.UserShowColumnService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户列表显示列接口
 *
 */
@RestController
public class UserShowColumnController implements UserShowColumnApis {

    @Autowired
    private UserShowColumnService userShowColumnService;


    @Override
    public ResponseEntity saveOrUpdate(UserShowColumn userShowColumn) {
        // Whether this inserts or updates is decided by the service; the request object is
        // returned as given.
        userShowColumnService.saveOrUpdate(userShowColumn);
        return ResponseEntity.ok(userShowColumn);
    }

    @Override
    public ResponseEntity<List<ShowColumn>> get(String formDesignId,
                                                String userId) {
        // Starts empty so a user with no saved choice gets [] instead of null.
        List<ShowColumn> showColumns = new ArrayList<>();
        List<UserShowColumn> existList = userShowColumnService.findByFormDesignIdAndUserId(formDesignId, userId);
        if (CollUtil.isNotEmpty(existList)) {
            // Only the first matching record's columns are used; any later matches are ignored.
            showColumns = existList.get(0).getColumns();
        }
        return ResponseEntity.ok(showColumns);
    }

}
