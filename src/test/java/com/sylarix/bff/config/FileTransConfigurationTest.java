/*
 * Builds FileTrans objects directly through FileTransConfiguration from the s3 and fileserver
 * profile YAML files, without a Spring context, and drives a standalone FileController over each.
 * For S3 it checks three things: the id decodes to a path derived from the MD5 of the file name,
 * the object lands in the bucket, and a second upload under the same name overwrites the first.
 * For the file server, under both upload content types, it checks that two files get distinct ids
 * and download with their exact bytes. Uploads and downloads go through the helpers of
 * FileControllerTest.
 */
package com.sylarix.bff.config;

import static com.sylarix.bff.controller.FileControllerTest.assertDownload;
import static com.sylarix.bff.controller.FileControllerTest.upload;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.crypto.digest.MD5;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.bff.controller.FileController;
import com.sylarix.intellisenseform.utils.file.trans.FileTrans;

import io.minio.MinioClient;
import io.minio.StatObjectArgs;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Attachments in the other back ends: the FileTrans is built by FileTransConfiguration from the
 * settings of the profiles s3 and fileserver, against the S3 and file-server stand-ins.
 */
class FileTransConfigurationTest {

    /**
     * Eight characters of a random UUID go into the file names, so this run's files do not share
     * names or ids with earlier runs.
     */
    private final String run = UUID.randomUUID().toString().substring(0, 8);

    @Test
    void s3StoresEachFileUnderAnIdMadeFromItsName() throws Exception {
        Properties s3 = profile("s3");
        MockMvc mvc = filesWith(fileTrans(s3));
        String name = "报告 一-" + run + ".txt";
        JSONObject first = upload(mvc, name, "text/plain", "旧内容".getBytes(StandardCharsets.UTF_8));

        // the id is the URL-safe Base64 of /<md5 of the name: 1 char>/<next 2 chars>/<name>
        String md5 = new MD5().digestHex(name);
        // For a digest beginning with 3ab, for example, the path is /3/ab/ followed by the full
        // name.
        String path = "/" + md5.charAt(0) + "/" + md5.substring(1, 3) + "/" + name;
        assertThat(new String(Base64.getUrlDecoder().decode(first.getString("id")), StandardCharsets.UTF_8)).isEqualTo(path);
        MinioClient client = MinioClient.builder().endpoint(s3.getProperty("file.s3.endpoint"))
                .credentials(s3.getProperty("file.s3.accessKey"), s3.getProperty("file.s3.secretKey")).build();
        // Nine is the UTF-8 byte length of the first content: three characters of three bytes
        // each.
        assertThat(client.statObject(StatObjectArgs.builder().bucket(s3.getProperty("file.s3.bucket")).object(path).build()).size())
                .isEqualTo(9);

        // the same name gives the same id, so the second upload replaces the first
        JSONObject second = upload(mvc, name, "text/plain", "新的内容 2".getBytes(StandardCharsets.UTF_8));
        assertThat(second.getString("id")).isEqualTo(first.getString("id"));
        // Downloading by the first id now yields the second content, which shows that the object
        // was replaced.
        assertDownload(mvc, first, "新的内容 2".getBytes(StandardCharsets.UTF_8));
        // The bytes 0, 1 and 0xFF are not valid UTF-8 text, so this checks that binary content
        // comes back unchanged.
        JSONObject data = upload(mvc, "数据 表-" + run + ".bin", "application/octet-stream", new byte[]{0, 1, (byte) 0xFF});
        assertDownload(mvc, data, new byte[]{0, 1, (byte) 0xFF});
    }

    @ParameterizedTest
    @ValueSource(strings = {"multipart/form-data", "application/octet-stream"})
    void theFileServerKeepsFilesUnderItsIdsWithTheirNames(String contentType) throws Exception {
        Properties http = profile("fileserver");
        // Overrides the profile's content type with each parameter value, so the test runs once
        // with multipart uploads and once with raw octet-stream uploads.
        http.setProperty("file.http.contentType", contentType);
        MockMvc mvc = filesWith(fileTrans(http));
        // The name contains a space and a plus sign, and the file must still download correctly.
        JSONObject text = upload(mvc, "报告 一+二-" + run + ".txt", "text/plain", "第一份".getBytes(StandardCharsets.UTF_8));
        JSONObject data = upload(mvc, "数据 表-" + run + ".bin", "application/octet-stream", new byte[]{0, 1, (byte) 0xFF});
        // On this back end, different names must give different ids.
        assertThat(text.getString("id")).isNotEqualTo(data.getString("id"));
        assertDownload(mvc, text, "第一份".getBytes(StandardCharsets.UTF_8));
        assertDownload(mvc, data, new byte[]{0, 1, (byte) 0xFF});
    }

    /** The settings of application-{profile}.yml. */
    private static Properties profile(String profile) {
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        // Only this profile file is read, not application.yml, so any setting missing from it
        // comes back absent.
        yaml.setResources(new ClassPathResource("application-" + profile + ".yml"));
        return yaml.getObject();
    }

    /** The FileTrans the program makes from these settings (no GridFS needed for S3 or the file server). */
    private static FileTrans fileTrans(Properties settings) {
        // Absent settings are passed as empty strings, so the S3 profile gets empty file-server
        // settings and the file-server profile gets empty S3 settings.
        return new FileTransConfiguration().fileTrans(null,
                settings.getProperty("file.s3.endpoint", ""), settings.getProperty("file.s3.bucket", ""),
                settings.getProperty("file.s3.accessKey", ""), settings.getProperty("file.s3.secretKey", ""),
                settings.getProperty("file.http.contentType", ""), settings.getProperty("file.http.uploadUrl", ""),
                settings.getProperty("file.http.downloadUrl", ""));
    }

    private static MockMvc filesWith(FileTrans fileTrans) {
        // A standalone MockMvc wraps only this controller, so the calls reach the built FileTrans
        // without the rest of the program.
        return MockMvcBuilders.standaloneSetup(new FileController(fileTrans)).build();
    }
}
