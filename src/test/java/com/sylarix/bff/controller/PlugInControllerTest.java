/*
 * Drives the plug-in REST endpoints end to end through MockMvc against a full application context,
 * and after the delete it checks the stored document directly with MongoTemplate. The one test
 * creates two plug-ins whose names and titles carry a random run suffix, so the name and title
 * filters match only this run's rows even if the shared database holds older data. The steps
 * depend on their order: the update, the reads and the delete all use the id returned by the first
 * add.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.plugin.PlugIn;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Plug-in registry: add, update, get by id and name, list by title, delete.
 */
@SpringBootTest
@AutoConfigureMockMvc
class PlugInControllerTest {

    /**
     * Base path of every call; the id, the name lookup and the list path are appended to it.
     */
    private static final String URL = "/apis/intellisense-form/plugIn";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private MongoTemplate mongoTemplate;

    private final ObjectMapper json = new ObjectMapper();

    @Test
    void plugInsAreAddedUpdatedFoundListedAndDeleted() throws Exception {
        String run = UUID.randomUUID().toString();
        // The add answers with the saved plug-in as JSON, and its generated id is what every later
        // step addresses.
        String map = json.readTree(mvc.perform(post(URL).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"map-" + run + "\",\"title\":\"地图选点\"}"))
                .andReturn().getResponse().getContentAsByteArray()).get("id").asText();
        mvc.perform(post(URL).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"sign-" + run + "\",\"title\":\"手写签名" + run + "\"}")).andExpect(status().isOk());

        mvc.perform(put(URL).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + map + "\",\"name\":\"map-" + run + "\",\"title\":\"地图选点" + run + "\"}"))
                .andExpect(status().isOk());
        // The title now carries the suffix, so the put replaced the stored title of the existing
        // record.
        mvc.perform(get(URL + "/" + map)).andExpect(jsonPath("$.title").value("地图选点" + run));
        mvc.perform(get(URL + "/name/sign-" + run))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].title").value("手写签名" + run));
        // The filter is only a fragment of the second plug-in's title, so the title search matches
        // on part of the value; the run suffix keeps the result at exactly one.
        mvc.perform(get(URL + "/list").param("title", "签名" + run))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].name").value("sign-" + run));
        // Without a filter the list holds every plug-in in the database, so only the presence of
        // this run's id is checked, not a count.
        mvc.perform(get(URL + "/list"))
                .andExpect(jsonPath("$[?(@.id=='" + map + "')]").exists());

        // Delete answers with the removed id as its plain body.
        mvc.perform(delete(URL + "/" + map)).andExpect(content().string(map));
        assertThat(mongoTemplate.findById(map, PlugIn.class)).isNull();
        // Reading a deleted id still answers 200, but with an empty body rather than a not-found
        // status.
        mvc.perform(get(URL + "/" + map)).andExpect(status().isOk()).andExpect(content().string(""));
    }
}
