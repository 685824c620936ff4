package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the remote servers the program calls over HTTP, all on one port of 127.0.0.1
 * (first argument, default 18090; the second argument is the seed data file, default
 * remote-data.sql). It mounts:
 * /workflow (WorkflowStandIn), /workflowDesign (FlowDesignStandIn), /uias (UiasStandIn),
 * /sso (SsoStandIn), /files (FileServerStandIn) and /receiver (Receivers).
 * Their state is an in-memory H2 database (tables in remote-schema.sql), lost when the process ends.
 */
public class RemoteStandIn {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        String seed = args.length > 1 ? args[1] : "remote-data.sql";
        Db.open("jdbc:h2:mem:remote;DB_CLOSE_DELAY=-1");
        Db.script("classpath:/remote-schema.sql");
        Db.script(seed);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mount(server, "/workflow", WorkflowStandIn.router("/workflow"));
        mount(server, "/workflowDesign", FlowDesignStandIn.router("/workflowDesign"));
        mount(server, "/uias", UiasStandIn.router("/uias"));
        mount(server, "/sso", SsoStandIn.router("/sso"));
        mount(server, "/files", FileServerStandIn.router("/files"));
        mount(server, "/receiver", Receivers.router("/receiver"));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("remote stand-in listening on 127.0.0.1:" + port);
    }

    private static void mount(HttpServer server, String context, Http.Router router) {
        server.createContext(context + "/", router);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A row with lower-case keys, as the remote servers answer. */
    public static JSONObject lower(Map<String, Object> row) {
        JSONObject object = new JSONObject(true);
        if (row != null) {
            row.forEach((key, value) -> object.put(key.toLowerCase(Locale.ROOT), value));
        }
        return object;
    }
}
