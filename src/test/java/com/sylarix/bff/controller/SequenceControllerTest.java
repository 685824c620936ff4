/*
 * Covers sequence types, number allocation and record status changes through MockMvc, then reads
 * the stored SequenceType, SequenceValue, SequenceRecord and SequenceStatusLog documents with
 * MongoTemplate to check what was persisted. Each test builds its type ids or titles from a random
 * UUID, so counters and counts start from nothing even in a shared database. The call helper
 * requires 200 and parses the body, apply asks for the next number of a type and dimension, and
 * logOf lists the statuses logged for a record.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.core.model.SequenceRecord;
import com.sylarix.core.model.SequenceStatusLog;
import com.sylarix.core.model.SequenceType;
import com.sylarix.core.model.SequenceValue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Serial numbers: types, numbers handed out per type and dimension, and record status changes with their log.
 */
@SpringBootTest
@AutoConfigureMockMvc
class SequenceControllerTest {

    private static final String URL = "/apis/intellisense-form/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private MongoTemplate mongoTemplate;

    private final ObjectMapper json = new ObjectMapper();

    private JsonNode call(org.springframework.test.web.servlet.RequestBuilder request) throws Exception {
        // Fails on any status other than 200, then parses the whole body as JSON.
        return json.readTree(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());
    }

    private JsonNode apply(String typeId, String dimension) throws Exception {
        return call(get(URL + "sequenceRecord/apply").param("sequenceTypeId", typeId).param("dimension", dimension));
    }

    private List<String> logOf(String recordId) {
        // No sort is applied, so callers that expect several entries compare them in any order.
        return mongoTemplate.find(query(where("sequenceRecordId").is(recordId)), SequenceStatusLog.class).stream()
                .map(SequenceStatusLog::getStatus).collect(Collectors.toList());
    }

    @Test
    void typesAreSavedAndUpdatedUnderTheirId() throws Exception {
        String title = "合同编号" + UUID.randomUUID();
        String id = call(post(URL + "sequenceType").contentType(MediaType.APPLICATION_JSON).content("{\"title\":\"" + title + "\"}"))
                .get("id").asText();
        // The update addresses the type by the id in the path, and the answer keeps that id.
        JsonNode updated = call(put(URL + "sequenceType/" + id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"title\":\"" + title + "-2026\"}"));
        assertThat(updated.get("id").asText()).isEqualTo(id);
        assertThat(mongoTemplate.findById(id, SequenceType.class).getTitle()).isEqualTo(title + "-2026");
        // Only one type has a title starting with this run's title, so the update changed the
        // existing document instead of adding a second one.
        assertThat(mongoTemplate.count(query(where("title").regex("^" + title)), SequenceType.class)).isEqualTo(1);
    }

    @Test
    void numbersCountUpPerTypeAndDimension() throws Exception {
        String type = "type-" + UUID.randomUUID();
        String other = "type-" + UUID.randomUUID();
        // Numbers count from 1 for each type and dimension pair: three requests give 1, 2 and 3, a
        // new dimension of the same type starts again at 1, and so does another type.
        assertThat(apply(type, "2026").get("value").asInt()).isEqualTo(1);
        assertThat(apply(type, "2026").get("value").asInt()).isEqualTo(2);
        JsonNode third = apply(type, "2026");
        assertThat(third.get("value").asInt()).isEqualTo(3);
        // A newly handed-out number is in its first status, and the log check below shows that
        // status logged exactly once.
        assertThat(third.get("status").asText()).isEqualTo("申请占用");
        assertThat(apply(type, "2027").get("value").asInt()).isEqualTo(1);
        assertThat(apply(other, "2026").get("value").asInt()).isEqualTo(1);

        SequenceValue current = mongoTemplate.findOne(query(where("sequenceTypeId").is(type).and("dimension").is("2026")), SequenceValue.class);
        // The counter for this type and dimension holds the last number handed out, 3.
        assertThat(current.getCurrentValue()).isEqualTo(3);
        // Four records belong to this type, three in the first dimension and one in the second;
        // the record of the other type is not counted.
        assertThat(mongoTemplate.count(query(where("sequenceTypeId").is(type)), SequenceRecord.class)).isEqualTo(4);
        assertThat(logOf(third.get("id").asText())).containsExactly("申请占用");
    }

    @Test
    void takingANumberRecordsTheHolderWhileOtherStatusesKeepIt() throws Exception {
        String type = "type-" + UUID.randomUUID();
        String taken = apply(type, "A").get("id").asText();
        String holder = "{\"status\":\"占用\",\"formValueId\":\"fv-1\",\"userId\":\"u1001\",\"userName\":\"张三\","
                + "\"deptId\":\"D110\",\"deptName\":\"办公室\",\"value\":99}";
        // The first change carries the holder's form value, user and dept, along with a value of
        // 99.
        call(put(URL + "sequenceRecord/" + taken + "/status").contentType(MediaType.APPLICATION_JSON).content(holder));
        call(put(URL + "sequenceRecord/" + taken + "/status").contentType(MediaType.APPLICATION_JSON)
                .content("{\"status\":\"作废\",\"userId\":\"u1002\"}"));

        SequenceRecord record = mongoTemplate.findById(taken, SequenceRecord.class);
        assertThat(record.getStatus()).isEqualTo("作废");
        // The value stays 1, the number that was handed out, even though the request sent 99.
        assertThat(record.getValue()).isEqualTo(1);
        // The second change, sent with another user id, kept the form value, user and dept set by
        // the first change.
        assertThat(record.getFormValueId()).isEqualTo("fv-1");
        assertThat(record.getUserId()).isEqualTo("u1001");
        assertThat(record.getDeptName()).isEqualTo("办公室");
        // Each status, including the one set when the number was handed out, appears once in the
        // log.
        assertThat(logOf(taken)).containsExactlyInAnyOrder("申请占用", "占用", "作废");

        String unknown = "no-such-" + UUID.randomUUID();
        // An unknown record id does not produce an error status; instead perform throws, and the
        // root cause carries the not-found message.
        assertThatThrownBy(() -> mvc.perform(put(URL + "sequenceRecord/" + unknown + "/status")
                .contentType(MediaType.APPLICATION_JSON).content("{\"status\":\"占用\"}")))
                .hasRootCauseMessage("序号记录未找到");
        // The failed change logs nothing for the unknown id.
        assertThat(logOf(unknown)).isEmpty();
    }
}
