/*
 * Turns the same JSON criteria as the SQL builder into Spring Data MongoDB Criteria on the
 * searchValues subdocument, and compares their JSON. build maps the operators and optionally
 * resolves item ids to field names. buildAuthCriteria makes the visibility condition. join
 * combines two optional criteria.
 */
package com.sylarix.data.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.sylarix.core.model.FormItem;

import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * The MongoDB query criteria of the mongo back end: query items on searchValues, and who may see
 * which records.
 */
class QueryCriteriaBuilderTest {

    @Test
    void itemsBecomeCriteriaOnSearchValuesUnderTheFieldNameOfTheirFormItem() {
        // The item's id item1 differs from its field name field_1, so the test shows which one
        // ends up in the path.
        FormItem title = new FormItem();
        title.setId("item1");
        title.setFieldName("field_1");
        title.setType("input");

        // The criterion names item1, and the path uses the item's fieldName. A single condition is
        // not wrapped in $and.
        assertThat(json(QueryCriteriaBuilder.build("[{\"id\":\"item1\",\"operator\":\"equal\",\"value\":\"差旅\"}]", List.of(title))))
                .isEqualTo("{\"searchValues.field_1\": \"差旅\"}");
        // With no form items, ids go into the path as they are, and a dotted id becomes a nested
        // path. contain quotes the value with \Q \E, so it matches literally. isNull matches an
        // empty string or null.
        assertThat(json(QueryCriteriaBuilder.build("[{\"id\":\"field_1\",\"operator\":\"contain\",\"value\":\"北京\"},"
                + "{\"id\":\"field_5.field_6\",\"operator\":\"notEqual\",\"value\":\"机票\"},"
                + "{\"id\":\"field_3\",\"operator\":\"gte\",\"value\":\"100\"},"
                + "{\"id\":\"field_2\",\"operator\":\"isNull\"}]", null)))
                .isEqualTo("{\"$and\": [{\"searchValues.field_1\": {\"$regularExpression\": {\"pattern\": \"\\\\Q北京\\\\E\", \"options\": \"\"}}}, "
                        + "{\"searchValues.field_5.field_6\": {\"$ne\": \"机票\"}}, {\"searchValues.field_3\": {\"$gte\": \"100\"}}, "
                        + "{\"searchValues.field_2\": {\"$in\": [\"\", null]}}]}");
        // notNull needs the field to exist and to hold neither null nor an empty string.
        assertThat(json(QueryCriteriaBuilder.build("[{\"id\":\"field_2\",\"operator\":\"notNull\"}]", null)))
                .isEqualTo("{\"searchValues.field_2\": {\"$exists\": true, \"$nin\": [null, \"\"]}}");
        // createTime: a day matches by prefix, lte and gt take the end of the day
        assertThat(json(QueryCriteriaBuilder.build("[{\"id\":\"createTime\",\"operator\":\"equal\",\"value\":\"2026-12-01\"},"
                + "{\"id\":\"createTime\",\"operator\":\"lte\",\"value\":\"2026-12-31\"},"
                + "{\"id\":\"createTime\",\"operator\":\"gt\",\"value\":\"2026-11-30\"}]", null)))
                .isEqualTo("{\"$and\": [{\"searchValues.createTime\": {\"$regularExpression\": {\"pattern\": \"2026-12-01\", \"options\": \"\"}}}, "
                        + "{\"searchValues.createTime\": {\"$lte\": \"2026-12-31 23:59:59\"}}, "
                        + "{\"searchValues.createTime\": {\"$gt\": \"2026-11-30 23:59:59\"}}]}");

        // an item without value, an unknown operator or unreadable JSON add nothing
        assertThat(QueryCriteriaBuilder.build("[{\"id\":\"field_1\",\"operator\":\"equal\",\"value\":\"\"},"
                + "{\"id\":\"field_1\",\"operator\":\"between\",\"value\":\"a\"}]", null)).isEmpty();
        // an item without operator is left out, the others still apply
        assertThat(json(QueryCriteriaBuilder.build("[{\"id\":\"field_3\"},{\"id\":\"field_1\",\"operator\":\"equal\",\"value\":\"差旅\"}]", null)))
                .isEqualTo("{\"searchValues.field_1\": \"差旅\"}");
        // Unreadable JSON and a null string both give an empty Optional.
        assertThat(QueryCriteriaBuilder.build("not json", null)).isEmpty();
        assertThat(QueryCriteriaBuilder.build(null, null)).isEmpty();
    }

    @Test
    void aUserSeesOwnAndSharedRecordsALeaderThoseOfHisDeptsAViewerAllButOthersDrafts() {
        // u1 is not in the last list, and R01 is not in the first role list, so only own records
        // and those listing u1 in userIds remain.
        assertThat(json(QueryCriteriaBuilder.buildAuthCriteria("u1", List.of("D1"), List.of("LEAD"), List.of("R01"), List.of("u9"))))
                .isEqualTo("{\"$or\": [{\"searchValues.userId\": \"u1\"}, {\"searchValues.userIds\": {\"$in\": [\"u1\"]}}]}");
        // LEAD is in both role lists, so the user's depts are added as one deptIds $in.
        assertThat(json(QueryCriteriaBuilder.buildAuthCriteria("u1", List.of("D1", "D2"), List.of("LEAD"), List.of("R01", "LEAD"), null)))
                .isEqualTo("{\"$or\": [{\"searchValues.userId\": \"u1\"}, {\"searchValues.userIds\": {\"$in\": [\"u1\"]}}, "
                        + "{\"searchValues.deptIds\": {\"$in\": [\"D1\", \"D2\"]}}]}");
        // u9 is in the last list, so the result is just "any status but the draft literal, or
        // own". No dept clause appears even though LEAD matches.
        assertThat(json(QueryCriteriaBuilder.buildAuthCriteria("u9", List.of("D1"), List.of("LEAD"), List.of("LEAD"), List.of("u9"))))
                .isEqualTo("{\"$or\": [{\"searchValues.status\": {\"$ne\": \"草稿\"}}, {\"searchValues.userId\": \"u9\"}]}");

        Criteria own = Criteria.where("searchValues.userId").is("u1");
        // When one side is null, the other comes back as the same instance, not a copy.
        assertThat(QueryCriteriaBuilder.join(null, own)).isSameAs(own);
        assertThat(QueryCriteriaBuilder.join(own, null)).isSameAs(own);
        // With both sides present, the second is nested under $and next to the first one's keys.
        assertThat(QueryCriteriaBuilder.join(Criteria.where("searchValues.status").is("草稿"), own).getCriteriaObject().toJson())
                .isEqualTo("{\"searchValues.status\": \"草稿\", \"$and\": [{\"searchValues.userId\": \"u1\"}]}");
    }

    private static String json(Optional<Criteria> criteria) {
        // An empty Optional becomes null rather than an empty JSON object.
        return criteria.map(Criteria::getCriteriaObject).map(Document::toJson).orElse(null);
    }
}
