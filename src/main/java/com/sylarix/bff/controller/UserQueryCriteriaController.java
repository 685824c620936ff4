/*
 * Exposes CRUD for a user's saved query criteria, scoped by form design and user, by delegating
 * each call to `UserQueryCriteriaService`. Save and update echo the request object back rather
 * than reading the record again.
 */
package com.sylarix.bff.controller;

import com.sylarix.bff.apis.UserQueryCriteriaApis;
import com.sylarix.data.model.UserQueryCriteria;
import com.sylarix.data.service.UserQueryCriteriaService;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户查询条件接口
 *
 */
@RestController
public class UserQueryCriteriaController implements UserQueryCriteriaApis {

    @Autowired
    private UserQueryCriteriaService userQueryCriteriaService;

    @Override
    public ResponseEntity<UserQueryCriteria> save(UserQueryCriteria userQueryCriteria) {
        userQueryCriteriaService.save(userQueryCriteria);
        return ResponseEntity.ok(userQueryCriteria);
    }

    @Override
    public ResponseEntity<UserQueryCriteria> update(UserQueryCriteria userQueryCriteria) {
        userQueryCriteriaService.update(userQueryCriteria);
        return ResponseEntity.ok(userQueryCriteria);
    }

    @Override
    public ResponseEntity<UserQueryCriteria> get(String id) {
        UserQueryCriteria userQueryCriteria = userQueryCriteriaService.find(id);
        // If the service finds nothing, the response is still 200, with whatever value it returned
        // as the body.
        return ResponseEntity.ok(userQueryCriteria);
    }

    @Override
    public ResponseEntity<List<UserQueryCriteria>> list(String formDesignId,
                                                        String userId) {
        // Filters by both form design and user, so criteria saved by other users for the same form
        // are excluded.
        List<UserQueryCriteria> userQueryCriteriaList = userQueryCriteriaService.findByFormDesignIdAndUserId(formDesignId
                , userId);
        return ResponseEntity.ok(userQueryCriteriaList);
    }

    @Override
    public ResponseEntity delete(String formDesignId) {
        // The value is passed as the single id in a one-element array, so one call deletes by that
        // one key.
        userQueryCriteriaService.delete(new Serializable[]{formDesignId});
        return ResponseEntity.ok("success");
    }


}
