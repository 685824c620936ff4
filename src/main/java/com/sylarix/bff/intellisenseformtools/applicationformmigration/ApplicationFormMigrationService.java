/*
 * Contract for moving a form or dashboard into another application, reporting success.
 */
package com.sylarix.bff.intellisenseformtools.applicationformmigration;

public interface ApplicationFormMigrationService {
    boolean migrateForm(String formId, String targetAppId);
}
