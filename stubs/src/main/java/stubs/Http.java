package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP side shared by the stand-ins of RemoteStandIn: a request with its parameters decoded the
 * way the program sends them, and a router from sub-paths to handlers. GET and POST are treated
 * alike. Parameters come from the query string first, then the form body, then a JSON body, and
 * the JSON sent URL-encoded in `para`/`param` is merged in as well.
 */
public class Http {

    /** One call: path below the mount point, parameters, raw body. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final String method;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The JSON object sent as the body, or in para/param; empty when there is none. */
        public JSONObject json = new JSONObject();

        Request(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            this.method = exchange.getRequestMethod();
            this.body = exchange.getRequestBody().readAllBytes();
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String text = text();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text);
            }
            if (type.contains("json") && text.trim().startsWith("{")) {
                mergeJson(text);
            }
            for (String key : new String[]{"para", "param"}) {
                String value = params.get(key);
                if (value != null && value.trim().startsWith("{")) {
                    mergeJson(value);
                }
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue; // a bare value (e.g. cleanUp's encoded body) is not a parameter
                }
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                params.putIfAbsent(key, URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void mergeJson(String text) {
            JSONObject object;
            try {
                object = JSON.parseObject(text);
            } catch (RuntimeException notJson) {
                return;
            }
            json.putAll(object);
            object.forEach((key, value) -> {
                if (value != null && !(value instanceof Map) && !(value instanceof java.util.List)) {
                    params.putIfAbsent(key, String.valueOf(value));
                }
            });
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The first non-empty parameter among the given names, or "". */
        public String get(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return "";
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** What a handler answers. */
    public static class Response {
        public final int status;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Plain text, sent exactly as given (a bare `true`, a count, Java's list text). */
    public static Response text(Object text) {
        return new Response(200, String.valueOf(text).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }

    /**
     * Mounts handlers below one context path. A handler returns a Response, or any other object,
     * which is sent as JSON.
     */
    public static class Router implements HttpHandler {
        private final String context;
        private final Map<String, Handler> routes = new LinkedHashMap<>();
        private Handler fallback;

        public Router(String context) {
            this.context = context;
        }

        public Router on(String path, Handler handler) {
            routes.put(path, handler);
            return this;
        }

        /** Handles every path that has no route of its own. */
        public Router otherwise(Handler handler) {
            fallback = handler;
            return this;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Response response;
            try {
                String path = exchange.getRequestURI().getPath().substring(context.length());
                Handler handler = routes.getOrDefault(path, fallback);
                if (handler == null) {
                    response = new Response(404, ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
                } else {
                    Request request = new Request(exchange, path);
                    Object result;
                    synchronized (Db.class) { // one call at a time: the stand-ins share one H2 connection
                        result = handler.handle(request);
                    }
                    response = result instanceof Response ? (Response) result
                            : new Response(200, JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            response.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
    }
}
