/*
 * Exposes save, list-by-user and delete for a user's common comments, each passed straight to
 * `UserCommonIdeaService`.
 */
package com.sylarix.bff.controller;

import com.sylarix.bff.apis.UserCommonIdeaApis;
import com.sylarix.core.model.UserCommonIdea;
import com.sylarix.core.service.UserCommonIdeaService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户常用意见接口
 *
 */
@RestController
public class UserCommonIdeaController implements UserCommonIdeaApis {

    private static final Logger log = LoggerFactory.getLogger(UserCommonIdeaController.class);
    @Autowired
    private UserCommonIdeaService userCommonIdeaService;

    @Override
    public ResponseEntity<UserCommonIdea> save(UserCommonIdea userCommonIdea) {
        userCommonIdeaService.save(userCommonIdea);
        // Returns the same instance that was handed to the service.
        return ResponseEntity.ok(userCommonIdea);
    }

    @Override
    public ResponseEntity list(String userId) {
        Iterable<UserCommonIdea> list = userCommonIdeaService.findByUserId(userId);
        return ResponseEntity.ok(list);
    }

    @Override
    public ResponseEntity delete(String id) {
        userCommonIdeaService.delete(id);
        // Always answers 1 once the service call returns, whether or not a record existed.
        return ResponseEntity.ok(1);
    }
}
