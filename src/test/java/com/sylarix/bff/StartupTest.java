/*
 * Boots the full application context with MockMvc and checks that two endpoints answer without a
 * session cookie: licence verification and the app configuration.
 */
package com.sylarix.bff;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program starts with its own settings against MariaDB and the MongoDB stand-in (stubs/start).
 */
@SpringBootTest
@AutoConfigureMockMvc
class StartupTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void licenceIsCheckedAndNotValidWithoutALicenceFile() throws Exception {
        // The test setup has no licence file, so the request must succeed yet report valid as
        // false.
        mvc.perform(get("/apis/intellisense-form/license/verify"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.valid").value(false));
    }

    @Test
    void appConfigAnswersTheFlagsAndTheBuildVersion() throws Exception {
        // The expected values come from the test configuration, so changing those settings means
        // updating these assertions.
        mvc.perform(get("/apis/intellisense-form/app-config"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.workflowServerUri").value("127.0.0.1:18090"))
                .andExpect(jsonPath("$.queryRecursionDept").value(true))
                .andExpect(jsonPath("$.version").value("1.14.0"));
    }
}
