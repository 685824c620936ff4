/*
 * Thin service over UserCommonIdeaDao for UserCommonIdea records, with each call passing straight
 * through to the DAO. save returns the stored entity, and find gives an empty Optional for an
 * unknown id. findByUserId lists one user's records, and delete removes a record by id.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.UserCommonIdeaDao;
import com.sylarix.core.model.UserCommonIdea;
import com.sylarix.core.service.UserCommonIdeaService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserCommonIdeaServiceImpl implements UserCommonIdeaService {
    @Autowired
    private UserCommonIdeaDao userCommonIdeaDao;

    @Override
    public UserCommonIdea save(UserCommonIdea userCommonIdea) {
        return userCommonIdeaDao.save(userCommonIdea);
    }

    @Override
    public Optional<UserCommonIdea> find(String id) {
        return userCommonIdeaDao.findById(id);
    }

    @Override
    public Iterable<UserCommonIdea> findByUserId(String userId) {
        return userCommonIdeaDao.findByUserId(userId);
    }

    @Override
    public void delete(String id) {
        userCommonIdeaDao.deleteById(id);
    }
}
