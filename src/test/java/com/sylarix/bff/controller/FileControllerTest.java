/*
 * Tests the file endpoint end to end in a full Spring Boot context through MockMvc. Files are
 * uploaded as multipart requests, and the JSON answer gives an id. The test looks the file up in
 * GridFS by that id to check its name and metadata. It then downloads the file by id and compares
 * the bytes and the Content-Disposition name. upload and assertDownload are public and static so
 * other tests can store and fetch files the same way.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Attachments through the program's FileTrans, by default GridFS in the MongoDB stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
public class FileControllerTest {

    private static final String FILES = "/apis/intellisense-form/files";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Test
    void uploadedFilesComeBackWithTheirBytesAndNames() throws Exception {
        // An eight-character random suffix makes the names differ from run to run in the same
        // store.
        String run = UUID.randomUUID().toString().substring(0, 8);
        // The space and + in the name exercise the header encoding, and the UTF-8 text checks
        // non-ASCII content.
        JSONObject text = upload(mvc, "报告 一+二-" + run + ".txt", "text/plain", "第一份 附件".getBytes(StandardCharsets.UTF_8));
        // Bytes 0, 0xFF and a newline check that binary content comes back unchanged.
        JSONObject data = upload(mvc, "数据 表-" + run + ".bin", "application/octet-stream", new byte[]{0, 1, (byte) 0xFF, 10});

        // The id in the upload answer is the GridFS _id.
        GridFSFile stored = gridFsTemplate.findOne(new Query(Criteria.where("_id").is(data.getString("id"))));
        assertThat(stored.getFilename()).isEqualTo("数据 表-" + run + ".bin");
        assertThat(stored.getMetadata().getString("contentType")).isEqualTo("application/octet-stream");
        // Metadata keeps the content type, and the size as a Long (4 here).
        assertThat(stored.getMetadata().get("size")).isEqualTo(4L);

        assertDownload(mvc, text, "第一份 附件".getBytes(StandardCharsets.UTF_8));
        assertDownload(mvc, data, new byte[]{0, 1, (byte) 0xFF, 10});
    }

    @Test
    void anUnknownFileIdIsAnError() {
        // 24 zeros form a valid ObjectId that matches no file. The error escapes perform as an
        // exception whose root cause carries the message.
        assertThatThrownBy(() -> mvc.perform(get(FILES + "/000000000000000000000000")))
                .hasRootCauseMessage("根据文件id 没有找到文件 000000000000000000000000");
    }

    /** Uploads one file and checks the answer: an id, the name, type and size. */
    public static JSONObject upload(MockMvc mvc, String name, String contentType, byte[] content) throws Exception {
        // The multipart part must be named file.
        String answer = mvc.perform(multipart(FILES).file(new MockMultipartFile("file", name, contentType, content)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject file = JSONObject.parseObject(answer);
        assertThat(file.getString("id")).isNotEmpty();
        assertThat(file.getString("name")).isEqualTo(name);
        assertThat(file.getString("contentType")).isEqualTo(contentType);
        assertThat(file.getLong("size")).isEqualTo(content.length);
        return file;
    }

    /** Downloads an uploaded file: same bytes, and its name (spaces as %20, '+' as %2B) in Content-Disposition. */
    public static void assertDownload(MockMvc mvc, JSONObject file, byte[] content) throws Exception {
        MockHttpServletResponse response = mvc.perform(get(FILES + "/" + file.getString("id"))).andReturn().getResponse();
        assertThat(response.getStatus()).isEqualTo(200);
        assertThat(response.getContentAsByteArray()).isEqualTo(content);
        // Keeps only the quoted filename. If the header has another shape, the regex leaves it
        // whole and the checks below fail.
        String name = response.getHeader("Content-Disposition").replaceAll("attachment; filename=\"(.*)\"", "$1");
        assertThat(name).doesNotContain(" ", "+");
        // URLDecoder reads a bare + as a space, so only %2B decodes back to +. That is why the raw
        // name must hold neither + nor spaces.
        assertThat(URLDecoder.decode(name, StandardCharsets.UTF_8)).isEqualTo(file.getString("name"));
    }
}
