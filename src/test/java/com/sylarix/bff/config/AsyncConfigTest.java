/*
 * Checks that creating an application succeeds even when the asynchronous push to the portal
 * fails. The publish address points at a closed port, yet the create call and a later read both
 * answer normally. The captured console output must hold the report of the exception thrown by
 * PushResourceService.pushApplication.
 */
package com.sylarix.bff.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The push to the portal runs on the "pushResourceThread" executor, outside the user's call: here
 * the publish address is a port where nothing listens.
 */
@SpringBootTest(properties = "url.resourcePublishUrl=http://127.0.0.1:18099/none")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class AsyncConfigTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void anApplicationIsCreatedAndItsFailedPushIsOnlyLogged(CapturedOutput output) throws Exception {
        // The nano-time suffix gives each run a distinct application title.
        JSONObject application = Forms.application(mvc, "推送失败" + System.nanoTime());
        mvc.perform(get(Forms.P + "/application/" + application.getString("id"))).andExpect(status().isOk());
        // This is the message Spring's default handler for uncaught async exceptions logs, so the
        // failure shows up in the log and not in the response.
        assertThat(output.getOut()).contains("Unexpected exception occurred invoking async method: public void com.sylarix.helper.PushResourceService.pushApplication");
    }
}
