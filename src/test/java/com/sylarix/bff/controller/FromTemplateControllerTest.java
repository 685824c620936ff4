/*
 * Takes one form template through its whole life through MockMvc, using the shared path and
 * helpers from Forms. A form design is posted first, and its id, formConfig and flowConfigs seed a
 * private template owned by a per-run user. The template is then listed, made shareable, retitled,
 * fetched by id and by source form, and deleted. The checks cover what each list includes, the
 * refusal of a title update without a title, and the empty answer after deletion.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A form saved as a template, listed, shared, retitled, found by form and deleted.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FromTemplateControllerTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void formIsSavedAsTemplateSharedRetitledAndDeleted() throws Exception {
        // Forms.send posts the design and answers the parsed response, whose config becomes the
        // template's content.
        JSONObject form = Forms.send(mvc, post(P + "/formDesign"), Forms.design("模板来源", null));
        // A new owner id per run means selfList holds only this template, so $[0] is it.
        String userId = "tpl" + System.nanoTime();
        JSONObject template = new JSONObject().fluentPut("formId", form.getString("id")).fluentPut("title", "报销模板")
                .fluentPut("formConfig", form.get("formConfig")).fluentPut("flowConfigs", form.get("flowConfigs"))
                .fluentPut("createUserId", userId).fluentPut("shareable", false);
        // With shareable false, the template stays out of commonList until the PUT below.
        String id = Forms.send(mvc, post(P + "/formTemplate"), template).getString("id");

        // The owner's list leaves out formConfig, while the fetch by id further down includes it.
        mvc.perform(get(P + "/formTemplate/selfList").param("userId", userId))
                .andExpect(jsonPath("$[0].id").value(id))
                .andExpect(jsonPath("$[0].formConfig").doesNotExist());
        mvc.perform(get(P + "/formTemplate/commonList")).andExpect(jsonPath("$[*].id", not(hasItem(id))));

        mvc.perform(put(P + "/formTemplate/shareable").contentType("application/json").content("{\"id\":\"" + id + "\",\"shareable\":true}"))
                .andExpect(content().string("success"));
        mvc.perform(put(P + "/formTemplate/title").contentType("application/json").content("{\"id\":\"" + id + "\",\"title\":\"共享模板\"}"))
                .andExpect(content().string("success"));
        mvc.perform(get(P + "/formTemplate/commonList")).andExpect(jsonPath("$[*].id", hasItem(id)));
        // The full fetch carries the formConfig copied from the design; items[4] with field_6 as
        // its first child follows from the layout Forms.design builds.
        mvc.perform(get(P + "/formTemplate/" + id))
                .andExpect(jsonPath("$.title").value("共享模板"))
                .andExpect(jsonPath("$.shareable").value(true))
                .andExpect(jsonPath("$.formConfig.items[4].children[0].fieldName").value("field_6"));
        mvc.perform(get(P + "/formTemplate/formId/" + form.getString("id"))).andExpect(jsonPath("$.id").value(id));
        // A title update with no title is refused with 400.
        mvc.perform(put(P + "/formTemplate/title").contentType("application/json").content("{\"id\":\"" + id + "\"}"))
                .andExpect(status().isBadRequest());

        mvc.perform(delete(P + "/formTemplate/" + id)).andExpect(content().string("success"));
        // After deletion, a fetch by id answers 200 with an empty body rather than 404.
        mvc.perform(get(P + "/formTemplate/" + id)).andExpect(status().isOk()).andExpect(content().string(""));
    }
}
