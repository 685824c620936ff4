package com.sylarix.core.service;

import com.sylarix.core.model.UserCommonIdea;

import java.util.Optional;

/**
 * @description：常用意见Service
 */
public interface UserCommonIdeaService {

    /**
     * @description：保存常用意见
     */
    UserCommonIdea save(UserCommonIdea userCommonIdea);

    /**
     * @description：根据id获得常用意见
     */
    Optional<UserCommonIdea> find(String id);

    /**
     * @description：根据所属人获得常用意见
     */
    Iterable<UserCommonIdea> findByUserId(String userId);

    /**
     * @description：根据id删除常用意见
     */
    void delete(String id);
}
