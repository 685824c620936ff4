/*
 * Runs the version task manager once while Spring creates this configuration bean. The bound
 * settings decide whether the tasks run at all and whether a failed run shuts the application
 * down. The class also enables binding of VersionTaskSetting and scans its own package for
 * components.
 */
package com.sylarix.versiontask;

import com.sylarix.versiontask.config.VersionTaskSetting;
import com.sylarix.versiontask.manager.VersionTaskManager;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(VersionTaskSetting.class)
@ComponentScan("com.sylarix.versiontask")
public class VersionTaskAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(VersionTaskAutoConfiguration.class);

    private final VersionTaskSetting versionTaskSetting;
    private final VersionTaskManager versionTaskManager;
    private final ApplicationContext applicationContext;

    public VersionTaskAutoConfiguration(VersionTaskSetting versionTaskSetting,
                                        VersionTaskManager versionTaskManager,
                                        ApplicationContext applicationContext) {
        this.versionTaskSetting = versionTaskSetting;
        this.versionTaskManager = versionTaskManager;
        this.applicationContext = applicationContext;
    }

    @PostConstruct
    public void autoRunTasks() {
        log.info("version task 配置：{}", versionTaskSetting);
        if (versionTaskSetting.isDisable()) {
            return;
        }
        boolean isSuccess = versionTaskManager.run();
        // exitAppWhenFailure defaults to true, so a run that returns false stops the application
        // unless it is configured off.
        if (!isSuccess && versionTaskSetting.isExitAppWhenFailure()) {
            exitApp();
        }
    }

    public void exitApp() {
        // SpringApplication.exit closes the context and returns the code from any
        // ExitCodeGenerator beans, or 0 if none; System.exit then ends the JVM with that code.
        int exitCode = SpringApplication.exit(applicationContext);
        System.exit(exitCode);
    }
}
