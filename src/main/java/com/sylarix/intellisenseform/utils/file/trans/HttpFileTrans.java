/*
 * Sends files to a remote HTTP file service and fetches them back. The contentType given at
 * construction decides the upload body: either a raw octet-stream with the URL-encoded name in a
 * "fileName" header, or a multipart form with one "file" part. Upload parses the response body as
 * JSON and returns its "id". Download requests downloadUrl/id and takes the name from the
 * "fileName" response header.
 */
package com.sylarix.intellisenseform.utils.file.trans;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.intellisenseform.utils.file.model.FileMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFileTrans implements FileTrans {
    private static final Logger log = LoggerFactory.getLogger(HttpFileTrans.class);

    private String contentType;
    private String uploadUrl;
    private String downloadUrl;

    public HttpFileTrans(String contentType, String uploadUrl, String downloadUrl) {
        this.contentType = contentType;
        this.uploadUrl = uploadUrl;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String upload(InputStream fis, String fileName, FileMetadata fileMetadata) {
        HttpPost httpPost = new HttpPost(uploadUrl);

        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            HttpEntity reqEntity = null;
            // Only the exact string "application/octet-stream" selects the raw body; any other
            // value, null included, falls through to multipart.
            if ("application/octet-stream".equals(this.contentType)) {
                reqEntity = new InputStreamEntity(fis);
                // URL-encoding keeps the header value plain ASCII; for example "a b.txt" is sent
                // as "a+b.txt", and download decodes it back.
                httpPost.addHeader("fileName", URLEncoder.encode(fileName, "UTF-8"));
            } else {
                reqEntity = MultipartEntityBuilder.create()
                        .addBinaryBody("file",
                                fis,
                                ContentType.MULTIPART_FORM_DATA,
                                URLEncoder.encode(fileName, "UTF-8"))
                        .build();
            }
            httpPost.setEntity(reqEntity);
            try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
                // Whatever status the server returns, the body is read as text, parsed as a JSON
                // object, and its "id" string is returned.
                JSONObject obj = JSONObject.parseObject(readContent(response.getEntity().getContent()));
                return obj.getString("id");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public FileMetadata download(String fileId) {

        CloseableHttpClient httpclient = HttpClients.createDefault();
        // fileId is appended as-is, so it must already be usable inside a URL path.
        HttpGet httpGet = new HttpGet(downloadUrl + "/" + fileId);
        try {
            CloseableHttpResponse response = httpclient.execute(httpGet);
            // The server must send a "fileName" header; without one, getFirstHeader returns null
            // and this line throws a NullPointerException.
            String fileName = URLDecoder.decode(response.getFirstHeader("fileName").getValue(), "UTF-8");
            InputStream contentStream = response.getEntity().getContent();
            // The content stream is handed back unread, so the file is not buffered in memory
            // here.
            return new FileMetadata(fileName, contentStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and decodes each chunk on its own with the
     * platform default charset.
     */
    public String readContent(InputStream is) throws IOException {
        byte[] b = new byte[1024];
        StringBuilder content = new StringBuilder();
        int len;
        while ((len = is.read(b)) != -1) {
            content.append(new String(b, 0, len));
        }
        return content.toString();
    }


}
