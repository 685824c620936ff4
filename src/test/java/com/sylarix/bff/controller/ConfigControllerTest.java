/*
 * Round-trips configuration as JSON over MockMvc. The first test exports a draft form and a whole
 * application, edits the application export, and posts it back to the same system. The application
 * title follows the export, the published form keeps its stored table and navigation reference,
 * and the draft takes the edited design but no table name. The importing user's details from the
 * request parameters become the creator fields. The second test gives the export new ObjectId ids
 * and uploads it as a file, which creates a second application beside the source, holding its own
 * unpublished form.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.dao.ApplicationMenuDao;
import com.sylarix.resource.model.ApplicationResourceModel;
import com.sylarix.testsupport.Forms;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A form and a whole application exported as JSON and imported again: into the same system (ids kept, stored
 * application and published forms win) and, with new ids, as into another system (file upload).
 */
@SpringBootTest
@AutoConfigureMockMvc
class ConfigControllerTest {

    @Autowired
    private MockMvc mvc;
    /**
     * Read directly to check the shape of the stored menu, which the REST answers do not show.
     */
    @Autowired
    private ApplicationMenuDao applicationMenuDao;

    @Test
    void applicationIsExportedAndImportedAgain() throws Exception {
        JSONObject application = Forms.application(mvc, "导出应用" + System.nanoTime());
        String appId = application.getString("id");
        JSONObject published = Forms.publish(mvc, Forms.design("报销单", application));
        JSONObject draft = Forms.send(mvc, post(P + "/formDesign"), Forms.design("借款单", application));

        // The form export is served as a download whose header file name is percent-encoded UTF-8;
        // item 4 is the child form, and its first field is field_6.
        mvc.perform(get(P + "/config/formDesign/export/" + draft.getString("id")))
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"%E5%80%9F%E6%AC%BE%E5%8D%95.json\""))
                .andExpect(jsonPath("$.id").value(draft.getString("id"))).andExpect(jsonPath("$.formConfig.items[4].children[0].id").value("field_6"));
        // The application export is a tree: the application node, with ext Application, has the
        // form nodes as children, each carrying its full formDesign.
        JSONObject export = JSON.parseObject(mvc.perform(get(P + "/config/application/export/" + appId)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
        assertThat(export.getString("ext")).isEqualTo("Application");
        assertThat(export.getString("resourceId")).isEqualTo(application.getString("resourceId"));
        assertThat(export.getJSONArray("children").getJSONObject(0).getJSONObject("formDesign").getString("tableName"))
                .isEqualTo(published.getString("tableName"));

        // the same export, changed, back into the same system
        export.put("name", "改名应用");
        JSONObject publishedForm = export.getJSONArray("children").getJSONObject(0).getJSONObject("formDesign");
        // These edits to the published form must be ignored on import, as the assertions after the
        // import show.
        publishedForm.fluentPut("tableName", "form_other").getJSONObject("navigationPosition").put("reference", "elsewhere");
        JSONObject draftForm = export.getJSONArray("children").getJSONObject(1).getJSONObject("formDesign");
        draftForm.fluentPut("title", "借款单(导入)").fluentPut("tableName", "form_other");
        // A BigDecimal with trailing zeros and a double with seven decimals test how numbers
        // survive the import: max reads back as 11, and min is unchanged.
        draftForm.getJSONObject("formConfig").getJSONArray("items").getJSONObject(2).fluentPut("max", new BigDecimal("11.000000")).put("min", 0.1234567);
        // The user parameters of the import become the creator fields of the imported forms; the
        // answer is the plain text ok.
        mvc.perform(post(P + "/config/import-json").param("userId", "u1002").param("userName", "李四").param("deptId", "D120")
                        .param("deptName", "财务部").contentType(MediaType.APPLICATION_JSON).content(export.toJSONString()))
                .andExpect(content().string("ok"));

        // The title follows the export's name, while the stored creator u1000 stays.
        mvc.perform(get(P + "/application/" + appId))
                .andExpect(jsonPath("$.title").value("改名应用")).andExpect(jsonPath("$.createUserId").value("u1000"));
        // Its creator fields are overwritten by the importing user, even though its table name and
        // reference are not.
        mvc.perform(get(P + "/formDesign/" + published.getString("id")))
                .andExpect(jsonPath("$.tableName").value(published.getString("tableName")))
                .andExpect(jsonPath("$.navigationPosition.reference").value(application.getString("resourceId")))
                .andExpect(jsonPath("$.createUserId").value("u1002"));
        // The draft stays unpublished: the table name in the export is dropped, while the title,
        // the creator department and the edited numbers are taken.
        mvc.perform(get(P + "/formDesign/" + draft.getString("id")))
                .andExpect(jsonPath("$.title").value("借款单(导入)")).andExpect(jsonPath("$.tableName").doesNotExist())
                .andExpect(jsonPath("$.createDeptName").value("财务部"))
                .andExpect(jsonPath("$.formConfig.items[2].max").value(11)).andExpect(jsonPath("$.formConfig.items[2].min").value(0.1234567));
        // the stored menu keeps only id, ext, name and resourceId of each node
        ApplicationResourceModel node = applicationMenuDao.getByApplicationId(appId).orElseThrow().getMenu().get(1);
        assertThat(node.getId()).isEqualTo(draft.getString("id"));
        assertThat(node.getName()).isEqualTo("借款单");
        assertThat(node.getFormDesign()).isNull();
    }

    @Test
    void exportWithNewIdsIsImportedFromAFileAsIntoAnotherSystem() throws Exception {
        JSONObject application = Forms.application(mvc, "迁移应用" + System.nanoTime());
        JSONObject published = Forms.publish(mvc, Forms.design("报销单", application));
        JSONObject export = JSON.parseObject(mvc.perform(get(P + "/config/application/export/" + application.getString("id")))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        // Fresh ObjectId hex strings make the ids unknown to the system, as in an export from
        // another system.
        String appId = new ObjectId().toHexString();
        String formId = new ObjectId().toHexString();
        export.put("id", appId);
        // The node id, the form's id and its applicationId are changed together, so the imported
        // form links to the new application.
        export.getJSONArray("children").getJSONObject(0).fluentPut("id", formId).getJSONObject("formDesign")
                .fluentPut("id", formId).fluentPut("applicationId", appId);

        // The file goes as a multipart part named file; the user parameters are sent alongside it.
        mvc.perform(multipart(P + "/config/import").file(new MockMultipartFile("file", "迁移应用.json", "application/json",
                        export.toJSONString().getBytes(StandardCharsets.UTF_8)))
                        .param("userId", "u1003").param("userName", "王五").param("deptId", "D121").param("deptName", "会计科"))
                .andExpect(content().string("ok"));

        // The resourceId was left unchanged in the export, so the new application shares the
        // source's navigation resource.
        mvc.perform(get(P + "/application/" + appId))
                .andExpect(jsonPath("$.title").value(application.getString("title")))
                .andExpect(jsonPath("$.resourceId").value(application.getString("resourceId")))
                .andExpect(jsonPath("$.createUserId").value("u1003")).andExpect(jsonPath("$.createDeptName").value("会计科"));
        mvc.perform(get(P + "/formDesign/" + formId))
                .andExpect(jsonPath("$.applicationId").value(appId)).andExpect(jsonPath("$.tableName").doesNotExist())
                .andExpect(jsonPath("$.createUserName").value("王五"));
        // The source's published form is untouched and still belongs to the source application.
        mvc.perform(get(P + "/formDesign/" + published.getString("id"))).andExpect(jsonPath("$.applicationId").value(application.getString("id")));
        // The new application's stored menu starts with the imported form.
        assertThat(applicationMenuDao.getByApplicationId(appId).orElseThrow().getMenu().get(0).getId()).isEqualTo(formId);
    }
}
