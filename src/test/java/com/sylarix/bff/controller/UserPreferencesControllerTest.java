/*
 * Checks four preference endpoints through MockMvc and verifies storage with MongoTemplate. Each
 * test instance has random user and form ids, and a second user is formed by prefixing "other-",
 * so lists filtered by user or form see only this test's rows. Common ideas and query criteria are
 * created with postJson, and their ids are taken with idOf. Show columns are saved twice to show
 * that the second save replaces the first. Record ideas are written straight to Mongo as FlowIdea
 * documents and read back through the list endpoint, which leaves out the temporary idea and the
 * other record's idea and returns the rest by create time.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.UserCommonIdea;
import com.sylarix.data.model.UserQueryCriteria;
import com.sylarix.data.model.UserShowColumn;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Personal preferences: common ideas, saved query criteria, visible columns, and the ideas of a record.
 */
@SpringBootTest
@AutoConfigureMockMvc
class UserPreferencesControllerTest {

    private static final String URL = "/apis/intellisense-form/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private MongoTemplate mongoTemplate;

    private final ObjectMapper json = new ObjectMapper();

    /**
     * A new value for each test instance, so each test works on a user of its own.
     */
    private final String user = "user-" + UUID.randomUUID();

    private final String form = "form-" + UUID.randomUUID();

    /**
     * Requires 200 and returns the id field of the JSON answer.
     */
    private String idOf(RequestBuilder request) throws Exception {
        return json.readTree(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray())
                .get("id").asText();
    }

    /**
     * Only builds a JSON POST under the base path; the caller performs it.
     */
    private RequestBuilder postJson(String url, String body) {
        return post(URL + url).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void commonIdeasAreKeptPerUser() throws Exception {
        idOf(postJson("userCommonIdea", "{\"userId\":\"" + user + "\",\"content\":\"同意\"}"));
        String second = idOf(postJson("userCommonIdea", "{\"userId\":\"" + user + "\",\"content\":\"请补充材料\"}"));
        // This idea belongs to another user and must not appear in this user's list.
        idOf(postJson("userCommonIdea", "{\"userId\":\"other-" + user + "\",\"content\":\"已阅\"}"));

        // The filter picks the item by its id because the test does not assert the list's order.
        mvc.perform(get(URL + "userCommonIdea/list/user/" + user))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.id=='" + second + "')].content").value("请补充材料"));
        mvc.perform(delete(URL + "userCommonIdea/" + second)).andExpect(status().isOk());
        // The delete removes the document from Mongo rather than only hiding it from the list.
        assertThat(mongoTemplate.findById(second, UserCommonIdea.class)).isNull();
        mvc.perform(get(URL + "userCommonIdea/list/user/" + user))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].content").value("同意"));
    }

    @Test
    void queryCriteriaAreSavedUpdatedListedAndDeleted() throws Exception {
        // Each criteria set holds items made of a field id, an operator and a value.
        String first = idOf(postJson("userQueryCritera", "{\"formDesignId\":\"" + form + "\",\"userId\":\"" + user
                + "\",\"queryCriteriaItems\":[{\"id\":\"field_1\",\"operator\":\"contain\",\"value\":\"报销\"}]}"));
        idOf(postJson("userQueryCritera", "{\"formDesignId\":\"" + form + "\",\"userId\":\"" + user
                + "\",\"queryCriteriaItems\":[{\"id\":\"status\",\"operator\":\"equal\",\"value\":\"通过\"}]}"));
        // The update sends the full document under the first id, and its single item replaces the
        // earlier item list, as the length check below shows.
        mvc.perform(put(URL + "userQueryCritera").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + first
                + "\",\"formDesignId\":\"" + form + "\",\"userId\":\"" + user + "\",\"queryCriteriaItems\":"
                + "[{\"id\":\"detail.amount\",\"operator\":\"gt\",\"value\":\"100\",\"relation\":\" or \"}]}"))
                .andExpect(status().isOk());

        // The relation value comes back with its surrounding spaces kept.
        mvc.perform(get(URL + "userQueryCritera/" + first))
                .andExpect(jsonPath("$.queryCriteriaItems.length()").value(1))
                .andExpect(jsonPath("$.queryCriteriaItems[0].id").value("detail.amount"))
                .andExpect(jsonPath("$.queryCriteriaItems[0].relation").value(" or "));
        mvc.perform(get(URL + "userQueryCritera/list/" + form + "/" + user)).andExpect(jsonPath("$.length()").value(2));
        // The same form queried for another user gives an empty list.
        mvc.perform(get(URL + "userQueryCritera/list/" + form + "/other-" + user)).andExpect(jsonPath("$.length()").value(0));

        mvc.perform(delete(URL + "userQueryCritera/" + first)).andExpect(status().isOk());
        assertThat(mongoTemplate.findById(first, UserQueryCriteria.class)).isNull();
        // After the first set is deleted, the one left is the second, recognizable by its item
        // value.
        mvc.perform(get(URL + "userQueryCritera/list/" + form + "/" + user))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].queryCriteriaItems[0].value").value("通过"));
    }

    @Test
    void showColumnsAreOneSetPerUserAndFormThatASecondSaveReplaces() throws Exception {
        // Shared start of both bodies; each save appends a different column array and closes the
        // object.
        String columns = "{\"formDesignId\":\"" + form + "\",\"userId\":\"" + user + "\",\"columns\":";
        mvc.perform(postJson("userShowColumn", columns + "[{\"fieldName\":\"field_1\",\"title\":\"事由\"},"
                + "{\"fieldName\":\"createTime\",\"title\":\"创建时间\"}]}")).andExpect(status().isOk());
        // The columns come back in the order they were saved.
        mvc.perform(get(URL + "userShowColumn/" + form + "/" + user))
                .andExpect(jsonPath("$[1].fieldName").value("createTime"));

        // The second save for the same form and user sends a single column.
        mvc.perform(postJson("userShowColumn", columns + "[{\"fieldName\":\"userName\",\"title\":\"起草人\"}]}"))
                .andExpect(status().isOk());
        mvc.perform(get(URL + "userShowColumn/" + form + "/" + user))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].title").value("起草人"));
        // Only one document exists for the form after two saves, so the second save replaced the
        // first instead of adding to it.
        assertThat(mongoTemplate.count(query(where("formDesignId").is(form)), UserShowColumn.class)).isEqualTo(1);
        mvc.perform(get(URL + "userShowColumn/" + form + "/other-" + user)).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void theIdeasOfARecordAreItsOfficialOnesInTimeOrder() throws Exception {
        String record = "record-" + UUID.randomUUID();
        // This official idea is saved first but has the later create time, so a correctly sorted
        // answer reverses the save order.
        mongoTemplate.save(idea(record, FlowIdea.TYPE_OFFICIAL, "2026-01-02 10:00:00", "同意，请财务办理"));
        mongoTemplate.save(idea(record, FlowIdea.TYPE_OFFICIAL, "2026-01-01 09:00:00", "拟同意"));
        // A temporary idea of the same record, which the list must leave out.
        mongoTemplate.save(idea(record, FlowIdea.TYPE_TEMP, "2026-01-03 08:00:00", "草稿意见"));
        // An official idea of another record, which must not appear in this record's list.
        mongoTemplate.save(idea("other-" + record, FlowIdea.TYPE_OFFICIAL, "2026-01-01 08:00:00", "别的记录"));

        // Two ideas remain, the one with the earlier create time first.
        mvc.perform(get(URL + "idea/list/" + record))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].content").value("拟同意"))
                .andExpect(jsonPath("$[1].content").value("同意，请财务办理"));
    }

    /**
     * Builds an unsaved idea with only the four fields the listing filters, sorts and checks.
     */
    private static FlowIdea idea(String formValueId, int type, String createTime, String content) {
        FlowIdea idea = new FlowIdea();
        idea.setFormValueId(formValueId);
        idea.setType(type);
        idea.setCreateTime(createTime);
        idea.setContent(content);
        return idea;
    }
}
