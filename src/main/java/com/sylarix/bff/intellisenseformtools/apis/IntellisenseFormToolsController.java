/*
 * Exposes two maintenance HTTP endpoints under /apis/intellisense-form/tools. One deletes every
 * application and form, but only when a flag read from AppConfig is on. The other moves one form
 * or dashboard into another application by delegating to ApplicationFormMigrationService. Both
 * services are injected with @Lazy, so Spring hands in proxies and resolves the real beans on
 * their first call rather than when the controller is built.
 */
package com.sylarix.bff.intellisenseformtools.apis;

import com.sylarix.bff.intellisenseformtools.applicationformmigration.ApplicationFormMigrationService;
import com.sylarix.bff.intellisenseformtools.services.IntellisenseFormToolsService;
import com.sylarix.config.AppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/tools")
public class IntellisenseFormToolsController {

    private final IntellisenseFormToolsService intellisenseFormToolsService;

    private final AppConfig appConfig;

    private final ApplicationFormMigrationService applicationFormMigrationService;

    public IntellisenseFormToolsController(@Autowired @Lazy IntellisenseFormToolsService intellisenseFormToolsService,
                                           @Autowired AppConfig appConfig,
                                           @Autowired @Lazy ApplicationFormMigrationService applicationFormMigrationService) {
        this.intellisenseFormToolsService = intellisenseFormToolsService;
        this.appConfig = appConfig;
        this.applicationFormMigrationService = applicationFormMigrationService;
    }

    /**
     * 删除所有的应用和表单。需要在配置文件中设置：sinoform.enableRemovePublishedForm: true
     */
    @RequestMapping(method = {RequestMethod.DELETE, RequestMethod.GET}, path = "/delete-all")
    public void deleteAllApplicationsAndForms() {
        // The flag is read on every request, and GET is mapped alongside DELETE, so a plain GET to
        // /delete-all also triggers removal when the flag is true.
        if (appConfig.isEnableRemovePublishedForm()) {
            intellisenseFormToolsService.removeAllApplications();
        } else {
            // Throwing java.lang.Error aborts the request before any deletion happens.
            throw new Error("sinoform.enableRemovePublishedForm 不为true，不允许删除所有的应用和表单");
        }
    }

    @GetMapping("/application-form-migration")
    public void migrateApplicationForm(@RequestParam("formId") String formId, @RequestParam("targetAppId") String targetAppId) {
        // The boolean returned by migrateForm is not passed back, so the response body is empty
        // whether or not anything was moved.
        applicationFormMigrationService.migrateForm(formId, targetAppId);
    }
}
