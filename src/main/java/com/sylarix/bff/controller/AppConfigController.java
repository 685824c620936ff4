/*
 * Serves the application settings read-only through a GET endpoint.
 */
package com.sylarix.bff.controller;

import com.sylarix.config.AppConfig;

import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apis/intellisense-form/app-config")
public class AppConfigController {
    private AppConfig appConfig;

    public AppConfigController(AppConfig appConfig) {
        // Bean properties are copied into a fresh AppConfig at construction, so later changes to
        // the injected bean's properties do not show up in responses.
        this.appConfig = new AppConfig();
        BeanUtils.copyProperties(appConfig, this.appConfig);
    }

    @GetMapping("")
    public AppConfig getAppConfig() {
        return appConfig;
    }

}
