package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the fire-and-forget receivers the program pushes to (/receiver/...): the work-item
 * sync (url.syncWorkflowItemsUrl → /receiver/sync), the resource publish (url.resourcePublishUrl →
 * /receiver/resource) and the remote event listeners (postUrl → /receiver/event). Any path works:
 * a POST records its body under that path, and a GET on the path lists the bodies received, so a
 * run can see that a push happened.
 */
public class Receivers {
    private static final Map<String, List<Object>> RECEIVED = new ConcurrentHashMap<>();

    public static Http.Router router(String context) {
        return new Http.Router(context).otherwise(Receivers::receive);
    }

    private static Object receive(Http.Request r) {
        List<Object> bodies = RECEIVED.computeIfAbsent(r.path, path -> new ArrayList<>());
        if ("GET".equals(r.method) && r.body.length == 0) {
            return bodies;
        }
        String text = r.text();
        Object body;
        try {
            body = JSON.parse(text);
        } catch (RuntimeException notJson) {
            body = text;
        }
        bodies.add(body);
        JSONObject answer = new JSONObject(true);
        answer.put("status", "1");
        answer.put("msg", "received");
        return answer;
    }
}
