/*
 * Uploads zip packages built in memory through the multipart endpoint, then fetches their files
 * over HTTP, checking both what GridFS holds and the response headers. Each test instance gets its
 * own random root path, so files from other runs never match the GridFS queries or the URLs. The
 * upload helper turns path and content pairs into a zip and posts it. storedFile looks up one
 * GridFS file by its metadata; that file's upload date is the basis of the expected ETag.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Static resource packages: a zip uploaded under a root path is served file by file, by its path
 * in the zip, with a year of caching and the upload time as ETag.
 */
@SpringBootTest
@AutoConfigureMockMvc
class StaticResourcesControllerTest {

    private static final String RESOURCES = "/apis/intellisense-form/static-resources";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    /**
     * Takes eight characters of a UUID; JUnit creates a new instance for each test method, so each
     * test has its own root path.
     */
    private final String root = "pkg-" + UUID.randomUUID().toString().substring(0, 8);

    @Test
    void theFilesOfAZipAreServedByTheirPathsWithCaching() throws Exception {
        // The "css/" folder entry has null content, and only the two files end up stored, as
        // checked below.
        upload(root, "index.html", "<p>首页</p>", "css/", null, "css/main.css", "body{color:red}");

        List<String> stored = new ArrayList<>();
        // Files are found by the root path in their metadata, and each stored filename is its
        // entry path inside the zip.
        gridFsTemplate.find(new Query(Criteria.where("metadata.rootPath").is(root))).forEach(f -> stored.add(f.getFilename()));
        assertThat(stored).containsExactlyInAnyOrder("index.html", "css/main.css");

        // The ETag is the upload time in milliseconds, in quotes; an upload at 1234 ms would give
        // "1234" with the quote marks.
        String etag = "\"" + storedFile(root, "css/main.css").getUploadDate().getTime() + "\"";
        // The content type follows the file extension, and max-age 31536000 seconds is 365 days.
        mvc.perform(get(RESOURCES + "/" + root + "/css/main.css"))
                .andExpect(status().isOk())
                .andExpect(content().string("body{color:red}"))
                .andExpect(header().string("Content-Type", "text/css"))
                .andExpect(header().string("Cache-Control", "max-age=31536000"))
                .andExpect(header().string("ETag", etag));
        mvc.perform(get(RESOURCES + "/" + root + "/index.html"))
                .andExpect(status().isOk())
                .andExpect(content().bytes("<p>首页</p>".getBytes(StandardCharsets.UTF_8)))
                .andExpect(header().string("Content-Type", "text/html"));

        // the browser's copy is still good while the ETag matches
        mvc.perform(get(RESOURCES + "/" + root + "/css/main.css").header("If-None-Match", etag))
                .andExpect(status().isNotModified())
                .andExpect(content().bytes(new byte[0]));
        // An ETag that does not match gets the full file again with 200.
        mvc.perform(get(RESOURCES + "/" + root + "/css/main.css").header("If-None-Match", "\"1\""))
                .andExpect(status().isOk());
        // Files are looked up by their full path inside the zip, so the bare filename is not
        // found.
        mvc.perform(get(RESOURCES + "/" + root + "/main.css")).andExpect(status().isNotFound());
    }

    @Test
    void aNewZipReplacesThePackageOfItsRootPathOnly() throws Exception {
        // This root path shares the prefix of root, so the test shows that replacing root leaves a
        // path that merely starts the same way untouched.
        String other = root + "-other";
        upload(other, "app.js", "other()");
        upload(root, "app.js", "old()", "lib/old.js", "old");
        // The second upload for root replaces its whole package: lib/old.js, which is absent from
        // it, is gone, and app.js has the new content.
        upload(root, "app.js", "next()");

        mvc.perform(get(RESOURCES + "/" + root + "/app.js")).andExpect(content().string("next()"));
        mvc.perform(get(RESOURCES + "/" + root + "/lib/old.js")).andExpect(status().isNotFound());
        mvc.perform(get(RESOURCES + "/" + other + "/app.js")).andExpect(content().string("other()"));
    }

    /** Uploads a zip of the given path/content pairs (null content: a folder entry). */
    private void upload(String rootPath, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes the zip, which writes its central directory, before the bytes
        // are read for the upload.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The arguments are read in pairs, a path then its content, so the caller must pass an
            // even count.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // A null content writes no bytes, which leaves an empty entry such as a folder.
                if (entries[i + 1] != null) {
                    zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        // The part must be named "file" and the root path travels as a form parameter; a good
        // upload answers with the plain text "success".
        mvc.perform(multipart(RESOURCES).file(new MockMultipartFile("file", "pkg.zip", "application/zip", bytes.toByteArray()))
                        .param("rootPath", rootPath))
                .andExpect(status().isOk())
                .andExpect(content().string("success"));
    }

    /**
     * Both metadata criteria must match: the package's root path and the file's path within it.
     */
    private GridFSFile storedFile(String rootPath, String filename) {
        return gridFsTemplate.findOne(new Query(Criteria.where("metadata.rootPath").is(rootPath))
                .addCriteria(Criteria.where("metadata.filename").is(filename)));
    }
}
