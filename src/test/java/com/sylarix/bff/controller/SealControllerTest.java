package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.offset;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Seals: the images of the seals folder beside the program, listed and returned as base64 with their size in mm.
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
    void sealsAreListedAndOneIsReturnedWithItsSizeAndImage() throws Exception {
        File folder = new File(offTheTestThread(() -> new ApplicationHome(SealController.class).getSource().getParent()), "seals");
        boolean madeFolder = folder.mkdirs();
        String run = UUID.randomUUID().toString();
        File office = new File(folder, "seal-" + run + "-office.png");
        File finance = new File(folder, "seal-" + run + "-finance.png");
        ImageIO.write(new BufferedImage(192, 96, BufferedImage.TYPE_INT_RGB), "png", office);
        ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", finance);
        try {
            JsonNode list = data(get("/apis/intellisense-form/seal/getSeal"));
            // ids are the positions of the files sorted by name
            int officeIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                assertThat(list.get(i).get("id").asInt()).isEqualTo(i);
                if (list.get(i).get("sealName").asText().equals(office.getName())) {
                    officeIndex = i;
                }
            }
            assertThat(officeIndex).isPositive();
            assertThat(list.get(officeIndex - 1).get("sealName").asText()).isEqualTo(finance.getName());

            JsonNode seal = data(get("/apis/intellisense-form/seal/getSealInfo").param("id", String.valueOf(officeIndex)));
            assertThat(seal.get("sealName").asText()).isEqualTo(office.getName());
            // 96 px at 96 DPI is 25.4 mm, scaled by 0.55
            assertThat(Double.parseDouble(seal.get("height").asText())).isCloseTo(13.97, offset(1e-9));
            assertThat(Double.parseDouble(seal.get("width").asText())).isCloseTo(27.94, offset(1e-9));
            assertThat(Base64.getDecoder().decode(seal.get("imgStr").asText())).isEqualTo(Files.readAllBytes(office.toPath()));
        } finally {
            office.delete();
            finance.delete();
            if (madeFolder) {
                folder.delete();
            }
        }
    }
}
