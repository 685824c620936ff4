/*
 * Declares the removal operations for applications, forms and dashboards by their IDs.
 */
package com.sylarix.bff.intellisenseformtools.services;

public interface IntellisenseFormToolsService {
    void removeApplication(String applicationId);

    void removeAllApplications();

    void removeForm(String formId);

    void removeDashboard(String dashboardId);
}
