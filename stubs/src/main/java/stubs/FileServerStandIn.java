package stubs;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the file server of HttpFileTrans (/files/...). POST /files/upload stores a file,
 * sent either as the multipart part `file` or as the raw body with a `fileName` header (both names
 * URL-encoded), and answers {"id": …}; GET /files/download/{id} answers its bytes with the
 * URL-encoded name in the `fileName` header. Files are kept in memory.
 */
public class FileServerStandIn {
    private static final Map<String, Object[]> FILES = new ConcurrentHashMap<>(); // id → {name, bytes}

    public static Http.Router router(String context) {
        return new Http.Router(context)
                .on("/upload", FileServerStandIn::upload)
                .otherwise(FileServerStandIn::download);
    }

    private static Object upload(Http.Request r) {
        String type = String.valueOf(r.header("Content-Type"));
        String name;
        byte[] content;
        if (type.startsWith("multipart/")) {
            byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int partStart = indexOf(r.body, boundary, 0);
            int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int partEnd = indexOf(r.body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (partStart < 0 || headersEnd < 0 || partEnd < 0) {
                return new Http.Response(400, "bad multipart body".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            String headers = new String(r.body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            content = Arrays.copyOfRange(r.body, headersEnd + 4, partEnd);
        } else {
            name = String.valueOf(r.header("fileName"));
            content = r.body;
        }
        String id = Db.newId();
        FILES.put(id, new Object[]{URLDecoder.decode(name, StandardCharsets.UTF_8), content});
        JSONObject answer = new JSONObject(true);
        answer.put("id", id);
        return answer;
    }

    private static Object download(Http.Request r) {
        String id = r.path.startsWith("/download/") ? r.path.substring("/download/".length()) : "";
        Object[] file = FILES.get(id);
        if (file == null) {
            return new Http.Response(404, ("no such file: " + id).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        Http.Response response = new Http.Response(200, (byte[]) file[1], "application/octet-stream");
        response.headers.put("fileName", URLEncoder.encode((String) file[0], StandardCharsets.UTF_8));
        return response;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
