/*
 * Spring Data repository for FormDesign entities with String ids, combining CrudRepository
 * operations with the CustomizedFormDesignDao fragment; Spring Data builds each query here from
 * its method name.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormDesign;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface FormDesignDao extends CrudRepository<FormDesign, String>, CustomizedFormDesignDao {
    Iterable<FormDesign> findByCreateUserId(String userId);

    Iterable<FormDesign> findByApplicationId(String applicationId);

    /**
     * Returns only forms from this creator that have no application id.
     */
    Iterable<FormDesign> findByCreateUserIdAndApplicationIdIsNull(String createUserId);
    //根据appid和publicstatus查询
    Iterable<FormDesign> findByApplicationIdAndPublishStatus(String appId, Boolean publishStatus);

    List<FormDesign> findByApplicationIdIsNullAndPublishStatus(Boolean publishStatus);

    /**
     * The Boolean argument picks whether forms with or without a table name match.
     */
    List<FormDesign> findByTableNameExistsAndPublishStatus(Boolean isTableExists, Boolean publishStatus);

    /**
     * Deletes every form whose application id matches.
     */
    void removeByApplicationId(String applicationId);
}
