/*
 * Runs the whole program on a random port with audit.log on and checks, over real HTTP, what the
 * request-wrapping filter does to two kinds of call. A JSON post made with a login ticket in the
 * SSO cookie must appear in the last record returned by the save-log address, with its body
 * rendered into requestPara as key=value text. A multipart upload and a URL-encoded form must
 * still be read by their endpoints as usual.
 */
package com.sylarix.bff.aspect;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.config.UrlBuild;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The filter runs only in the real server (MockMvc leaves @WebFilter classes out), so these calls go over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "audit.log=true")
class RequestWrapperFilterTest {
    /**
     * Calls the running server on its random port, since P-relative paths are resolved against
     * that server's base address.
     */
    @Autowired
    private TestRestTemplate http;
    @Autowired
    private UrlBuild urlBuild;
    @Value("${sso.cookieName}")
    private String cookieName;

    @Test
    void theAuditRecordOfACallWithAJsonBodyCarriesThatBody() {
        // Logs in first, because the application endpoint is then called with the returned ticket
        // as the SSO cookie.
        String ticket = http.postForObject(P + "/login", new JSONObject().fluentPut("username", "admin").fluentPut("password", "admin123"),
                JSONObject.class).getString("ticket");
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookieName + "=" + ticket);
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The nano-time suffix makes the title unique, so the match at the end can only come from
        // this call's record.
        String title = "审计请求体" + System.nanoTime();
        ResponseEntity<String> created = http.postForEntity(P + "/application",
                new HttpEntity<>(new JSONObject().fluentPut("title", title).toJSONString(), headers), String.class);
        assertThat(created.getStatusCodeValue()).isEqualTo(200);

        // The save-log address returns a JSON array of audit records.
        JSONArray logs = http.getForObject(urlBuild.getSaveLogUrl(), JSONArray.class);
        // The test reads the newest record, the last in the array, as the one written for this
        // call.
        JSONObject requestInfo = logs.getJSONObject(logs.size() - 1).getJSONObject("requestInfo");
        // The JSON body's title field is expected inside requestPara as title=<value> followed by
        // &.
        assertThat(requestInfo.getString("requestPara")).contains("title=" + title + "&");
    }

    @Test
    void uploadsAndUrlEncodedFormsAreLeftToTheContainer() {
        LinkedMultiValueMap<String, Object> upload = new LinkedMultiValueMap<>();
        // An anonymous subclass supplies a file name, so the part is sent as a file named
        // filter.png holding four bytes.
        upload.add("file", new ByteArrayResource(new byte[] {(byte) 0x89, 'P', 'N', 'G'}) {
            @Override
            public String getFilename() {
                return "filter.png";
            }
        });
        ResponseEntity<String> image = http.postForEntity(P + "/images", upload, String.class);
        assertThat(image.getStatusCodeValue()).isEqualTo(200);
        // The upload answers with the image's address: the images path plus a 24-character
        // lowercase hex id.
        assertThat(image.getBody()).matches(P + "/images/[0-9a-f]{24}");

        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("eventName", "com.sylarix.sdk.event.Event");
        // The URL-encoded form reaches the endpoint intact: the answer echoes the eventName value
        // that was sent and reports that the event has no subscriber.
        assertThat(http.postForObject("/sinoform/server/apis/testPostEvent", form, String.class))
                .isEqualTo("没有找到事件[com.sylarix.sdk.event.Event]的订阅者");
    }
}
