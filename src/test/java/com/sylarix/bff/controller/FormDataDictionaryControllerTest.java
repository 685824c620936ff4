/*
 * Exercises the data dictionary endpoints with MockMvc and checks the stored items through
 * MongoTemplate. save posts one item and returns the parsed response. Each name gets this
 * instance's random run suffix, so names from other tests or earlier runs do not trip the
 * unique-name check. The tests build a small hierarchy by passing parent and root ids. They then
 * query it flat with cascade false, filtered by parentId, title or name, or as a nested tree with
 * cascade true, rooted at the requested parent.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.core.model.DataDictionary;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Data dictionary: items saved under a root and read back as a list or as a tree.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormDataDictionaryControllerTest {

    private static final String URL = "/apis/intellisense-form/dictionary/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private MongoTemplate mongoTemplate;

    private final ObjectMapper json = new ObjectMapper();

    /**
     * A new value for each test method's instance, appended to names but not to titles.
     */
    private final String run = UUID.randomUUID().toString();

    /**
     * Expects 200. A null rootId is written as a JSON null, which is how the tests save a root.
     */
    private JsonNode save(String name, String title, String parentId, String rootId) throws Exception {
        String body = json.createObjectNode().put("name", name + run).put("title", title)
                .put("parentId", parentId).put("rootId", rootId).toString();
        return json.readTree(mvc.perform(post(URL + "save").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());
    }

    @Test
    void itemsAreSavedUpdatedDeletedAndQueriedAsATree() throws Exception {
        // A root is saved with an empty parentId and no rootId. Its children then pass its id as
        // both parent and root.
        String root = save("region", "地区", "", null).get("id").asText();
        String north = save("north", "华北", root, root).get("id").asText();
        String south = save("south", "华南", root, root).get("id").asText();
        String beijing = save("beijing", "北京", north, root).get("id").asText();
        // a root gets its own id as rootId
        assertThat(mongoTemplate.findById(root, DataDictionary.class).getRootId()).isEqualTo(root);

        // cascade false returns only the root's direct children, so the grandchild beijing is left
        // out.
        mvc.perform(get(URL + "query").param("parentId", root).param("cascade", "false"))
                .andExpect(jsonPath("$[*].id").value(containsInAnyOrder(north, south)));
        // The title filter matches part of a title: "南" occurs in the south item's title only.
        mvc.perform(get(URL + "query").param("parentId", root).param("cascade", "false").param("title", "南"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].id").value(south));
        // An empty parentId together with the full suffixed name finds the root item.
        mvc.perform(get(URL + "query").param("parentId", "").param("cascade", "false").param("name", "region" + run))
                .andExpect(jsonPath("$[0].id").value(root));

        // cascade true returns a single element, the parent itself, with its children nested two
        // levels deep.
        mvc.perform(get(URL + "query").param("parentId", root).param("cascade", "true"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].id").value(root))
                .andExpect(jsonPath("$[0].children.length()").value(2))
                .andExpect(jsonPath("$[0].children[?(@.id=='" + north + "')].children[0].id").value(beijing));

        // The update sends the whole item, including its id, parent and root, with only the title
        // changed.
        String update = json.createObjectNode().put("id", south).put("name", "south" + run).put("title", "华南区")
                .put("parentId", root).put("rootId", root).toString();
        mvc.perform(post(URL + "update").contentType(MediaType.APPLICATION_JSON).content(update)).andExpect(status().isOk());
        assertThat(mongoTemplate.findById(south, DataDictionary.class).getTitle()).isEqualTo("华南区");

        mvc.perform(post(URL + "delete/" + beijing)).andExpect(status().isOk());
        assertThat(mongoTemplate.findById(beijing, DataDictionary.class)).isNull();
    }

    @Test
    void theTreeOfAMiddleItemHoldsOnlyItsOwnSubtree() throws Exception {
        String root = save("org", "机构", "", null).get("id").asText();
        String office = save("office", "办公室", root, root).get("id").asText();
        save("finance", "财务部", root, root);
        String desk = save("desk", "文书科", office, root).get("id").asText();
        save("archive", "档案组", desk, root);

        // The cascade flag is also accepted in upper case. The tree starting at office leaves out
        // its sibling finance and still reaches archive two levels down.
        mvc.perform(get(URL + "query").param("parentId", office).param("cascade", "TRUE"))
                .andExpect(jsonPath("$[0].id").value(office))
                .andExpect(jsonPath("$[0].children.length()").value(1))
                .andExpect(jsonPath("$[0].children[0].id").value(desk))
                .andExpect(jsonPath("$[0].children[0].children[0].title").value("档案组"));
    }

    @Test
    void aTakenNameOrAnUnknownParentIsRefused() throws Exception {
        String root = save("unique", "唯一", "", null).get("id").asText();
        // Reusing an existing name under a different parent and title is still refused, so names
        // are unique beyond a single parent.
        String again = json.createObjectNode().put("name", "unique" + run).put("title", "重复").put("parentId", root).toString();
        mvc.perform(post(URL + "save").contentType(MediaType.APPLICATION_JSON).content(again))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("数据字典项的name已经存在"));
        // An unknown parent with cascade true answers 400 with the lookup error instead of an
        // empty list.
        mvc.perform(get(URL + "query").param("parentId", "no-such-" + run).param("cascade", "true"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("未找到数据字典项"));
    }
}
