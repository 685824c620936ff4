/*
 * Stores Dashboard documents, lists an app's dashboards filtered by the public flag, and removes
 * all dashboards of an app.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.rescource.Dashboard;

import org.springframework.data.repository.CrudRepository;

public interface DashboardDao extends CrudRepository<Dashboard, String> {

    Iterable<Dashboard> findByAppIdAndIsPublic(String appId, boolean isPublic);

    void removeByAppId(String appId);
}
