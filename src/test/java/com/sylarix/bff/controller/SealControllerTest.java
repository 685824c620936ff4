package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.offset;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Seals: the images of the seals folder that the build puts beside the program, listed and returned as base64
 * with their size in mm.
 */
@SpringBootTest
@AutoConfigureMockMvc
class SealControllerTest {

    @Autowired
    private MockMvc mvc;

    private final ObjectMapper json = new ObjectMapper();

    /**
     * ApplicationHome finds no program folder on a JUnit thread, so the seals are read on another one.
     */
    private <T> T offTheTestThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    private JsonNode data(RequestBuilder request) throws Exception {
        return offTheTestThread(() -> json.readTree(mvc.perform(request).andReturn().getResponse().getContentAsByteArray()).get("data"));
    }

    @Test
    void theShippedSealsAreListedAndOneIsReturnedWithItsSizeAndImage() throws Exception {
        JsonNode list = data(get("/apis/intellisense-form/seal/getSeal"));
        // ids are the positions of the files sorted by name
        assertThat(list).extracting(seal -> seal.get("id").asInt() + " " + seal.get("sealName").asText())
                .containsExactly("0 finance-seal.png", "1 official-seal.png");

        JsonNode seal = data(get("/apis/intellisense-form/seal/getSealInfo").param("id", "0"));
        assertThat(seal.get("sealName").asText()).isEqualTo("finance-seal.png");
        // 275 x 206 px at 96 DPI, scaled by 0.55
        assertThat(Double.parseDouble(seal.get("height").asText())).isCloseTo(29.977, offset(1e-3));
        assertThat(Double.parseDouble(seal.get("width").asText())).isCloseTo(40.018, offset(1e-3));
        // the image the build put beside the program is the one kept in the repository
        assertThat(Base64.getDecoder().decode(seal.get("imgStr").asText()))
                .isEqualTo(Files.readAllBytes(Paths.get("src/main/seals/finance-seal.png")));
    }
}
