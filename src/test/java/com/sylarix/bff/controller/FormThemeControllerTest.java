/*
 * Exercises theme CRUD, the current-theme setting and the custom CSS endpoint through MockMvc, and
 * checks what is stored directly in MongoDB through MongoTemplate. The theme test saves a default
 * and a non-default theme with UUID-suffixed names, updates and reads one, and shows that the
 * default one cannot be deleted. It then sets the current theme twice and finds a single
 * current_theme record. The CSS test checks that the ETag is the quoted MD5 hex of the CSS bytes,
 * that a matching If-None-Match gives 304, that a change gives a new body and tag, and that empty
 * CSS removes both.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.core.model.CommonConfig;
import com.sylarix.core.model.FormTheme;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.DigestUtils;

/**
 * Themes, the current theme and the custom CSS served with its ETag.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormThemeControllerTest {

    /**
     * The trailing slash means paths are appended without a leading slash.
     */
    private static final String URL = "/apis/intellisense-form/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Used only to read the id out of the save response.
     */
    private final ObjectMapper json = new ObjectMapper();

    /**
     * The JSON is built by concatenation, so name must not contain quotes or backslashes, which
     * the UUID-based names meet. The status is not checked, so a failed save surfaces as a
     * NullPointerException when get("id") finds no id field.
     */
    private String saveTheme(String name, String isDefault) throws Exception {
        String body = "{\"name\":\"" + name + "\",\"scope\":\"pc\",\"isDefault\":\"" + isDefault
                + "\",\"config\":{\"primaryColor\":\"#009688\"}}";
        return json.readTree(mvc.perform(post(URL + "theme").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsByteArray()).get("id").asText();
    }

    @Test
    void themesAreKeptWithTheirConfigAndTheDefaultOneStays() throws Exception {
        String run = UUID.randomUUID().toString();
        // isDefault "1" marks the default theme, which the refused delete below relies on.
        String standard = saveTheme("默认" + run, "1");
        String dark = saveTheme("暗夜" + run, "0");

        // The PUT replaces name, scope and colour, and the body repeats the id given in the path.
        mvc.perform(put(URL + "theme/" + dark).contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + dark
                + "\",\"name\":\"暗夜黑" + run + "\",\"scope\":\"mobile\",\"isDefault\":\"0\",\"config\":{\"primaryColor\":\"#212121\"}}"))
                .andExpect(status().isOk());
        mvc.perform(get(URL + "theme/" + dark))
                .andExpect(jsonPath("$.name").value("暗夜黑" + run))
                .andExpect(jsonPath("$.config.primaryColor").value("#212121"));
        // The JSONPath filter picks the default theme out of the full list and checks that its
        // colour was not touched by the other theme's update.
        mvc.perform(get(URL + "theme")).andExpect(jsonPath("$[?(@.id=='" + standard + "')].config.primaryColor").value("#009688"));

        // The refusal is a 400 whose body is the message; the Mongo lookup below confirms the
        // record is still there.
        mvc.perform(delete(URL + "theme/" + standard)).andExpect(status().isBadRequest()).andExpect(content().string("默认主题不可删除"));
        mvc.perform(delete(URL + "theme/" + dark)).andExpect(status().isOk());
        assertThat(mongoTemplate.findById(standard, FormTheme.class)).isNotNull();
        assertThat(mongoTemplate.findById(dark, FormTheme.class)).isNull();

        // The first post is not checked; it sets a different value so the second post has
        // something to overwrite.
        mvc.perform(post(URL + "theme/current").contentType(MediaType.APPLICATION_JSON).content("{\"value\":\"" + dark + "\"}"));
        // Setting the current theme answers the value that was stored.
        mvc.perform(post(URL + "theme/current").contentType(MediaType.APPLICATION_JSON).content("{\"value\":\"" + standard + "\"}"))
                .andExpect(content().string(standard));
        mvc.perform(get(URL + "theme/current")).andExpect(content().string(standard));
        // Two posts leave one record, so setting the current theme updates the single
        // current_theme config rather than adding a new one; the count covers the whole
        // collection, so it holds across runs.
        assertThat(mongoTemplate.count(query(where("type").is("current_theme")), CommonConfig.class)).isEqualTo(1);
    }

    @Test
    void customCssIsServedWithAnETagAndNotSentAgainWhileUnchanged() throws Exception {
        // The UUID in the selector makes this CSS differ from any value stored earlier, and the
        // CSS has no quotes, so it fits into the JSON built by concatenation.
        String css = ".form-title-" + UUID.randomUUID() + "{color:#c00}";
        // The expected tag is the MD5 hex of the UTF-8 bytes wrapped in double quotes, matched
        // against the header exactly.
        String etag = "\"" + DigestUtils.md5DigestAsHex(css.getBytes(StandardCharsets.UTF_8)) + "\"";
        mvc.perform(post(URL + "common/customCssConfig").contentType(MediaType.APPLICATION_JSON).content("{\"customCss\":\"" + css + "\"}"))
                .andExpect(jsonPath("$.type").value("custom_css"));
        mvc.perform(get(URL + "common/customCssConfig"))
                .andExpect(status().isOk()).andExpect(header().string("ETag", etag)).andExpect(content().string(css));
        // A matching If-None-Match gives 304 with an empty body.
        mvc.perform(get(URL + "common/customCssConfig").header("If-None-Match", etag))
                .andExpect(status().isNotModified()).andExpect(content().string(""));

        String changed = css.replace("#c00", "#00c");
        mvc.perform(post(URL + "common/customCssConfig").contentType(MediaType.APPLICATION_JSON).content("{\"customCss\":\"" + changed + "\"}"));
        // The old tag no longer matches the changed CSS, so the full body comes back with 200 and
        // a tag computed from the new text.
        mvc.perform(get(URL + "common/customCssConfig").header("If-None-Match", etag))
                .andExpect(status().isOk()).andExpect(content().string(changed))
                .andExpect(header().string("ETag", "\"" + DigestUtils.md5DigestAsHex(changed.getBytes(StandardCharsets.UTF_8)) + "\""));
        // Still one custom_css record after two saves: the config is overwritten, not appended.
        assertThat(mongoTemplate.count(query(where("type").is("custom_css")), CommonConfig.class)).isEqualTo(1);

        // saving an empty CSS clears it: no body and no ETag
        mvc.perform(post(URL + "common/customCssConfig").contentType(MediaType.APPLICATION_JSON).content("{\"customCss\":\"\"}"));
        // After the empty save, the read answers 200 with no ETag header and an empty body.
        mvc.perform(get(URL + "common/customCssConfig"))
                .andExpect(status().isOk()).andExpect(header().doesNotExist("ETag")).andExpect(content().string(""));
    }
}
