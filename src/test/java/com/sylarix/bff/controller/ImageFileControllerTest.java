/*
 * Uploads images as multipart requests through MockMvc and reads each one back from the address
 * the upload answers. The read checks the bytes, the content type and the file name, which comes
 * URL-encoded in Content-Disposition. A well-formed but unknown id and a malformed id both answer
 * 404.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Images in GridFS: the upload answers the image's address, which serves its bytes and type.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ImageFileControllerTest {

    private static final String IMAGES = "/apis/intellisense-form/images";

    @Autowired
    private MockMvc mvc;

    @Test
    void uploadedImagesAreServedAtTheAddressTheUploadAnswers() throws Exception {
        // Eight characters of a UUID keep the file names of separate runs apart.
        String run = UUID.randomUUID().toString().substring(0, 8);
        // These bytes only have to match byte for byte on download.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2};
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 3, 4};
        // The name holds a space and Chinese characters, which tests how the download header
        // encodes it.
        String pngUrl = upload(new MockMultipartFile("file", "红色 图-" + run + ".png", "image/png", png));
        String jpegUrl = upload(new MockMultipartFile("file", "照片-" + run + ".jpg", "image/jpeg", jpeg));
        // The address is IMAGES plus 24 lower-case hex characters, and each upload gets its own.
        assertThat(pngUrl).matches(IMAGES + "/[0-9a-f]{24}").isNotEqualTo(jpegUrl);

        assertImage(pngUrl, png, "image/png", "红色 图-" + run + ".png");
        assertImage(jpegUrl, jpeg, "image/jpeg", "照片-" + run + ".jpg");
    }

    @Test
    void unknownAndMalformedIdsAreNotFound() throws Exception {
        // Twenty-four zeros have the right form but match no file, while "not-an-id" cannot be
        // parsed; both must give 404.
        mvc.perform(get(IMAGES + "/000000000000000000000000")).andExpect(status().isNotFound());
        mvc.perform(get(IMAGES + "/not-an-id")).andExpect(status().isNotFound());
    }

    /**
     * The upload body is the address string itself, used as-is for the later GET.
     */
    private String upload(MockMultipartFile file) throws Exception {
        return mvc.perform(multipart(IMAGES).file(file)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private void assertImage(String url, byte[] content, String contentType, String name) throws Exception {
        MockHttpServletResponse response = mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse();
        assertThat(response.getContentAsByteArray()).isEqualTo(content);
        assertThat(response.getContentType()).isEqualTo(contentType);
        // Keeps only the quoted name; if the header has another shape, replaceAll leaves it whole
        // and the comparison fails.
        String disposition = response.getHeader("Content-Disposition").replaceAll("attachment; filename=\"(.*)\"", "$1");
        // The header carries the name URL-encoded, so decoding it as UTF-8 must give back the
        // original name, space included.
        assertThat(URLDecoder.decode(disposition, StandardCharsets.UTF_8)).isEqualTo(name);
    }
}
