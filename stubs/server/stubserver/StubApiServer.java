// Stand-in for the app's API server, which cannot be had: a JDK HttpServer on localhost:8585, the
// port that AppConfigs points at. POST /api and /api2 answer action=app_data from api_data.json
// (device_blocked for a listed device id) and record every form; GET /ip answers the caller's
// address with the data file's country; GET /flag.png serves the flag image.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubApiServer {
    private static HttpServer server;
    /** The data file as read at start; tests may change it while the server runs. */
    public static JSONObject data;
    /** Each POST as its path and form fields, the path under the key "path". */
    public static final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    /** Runs the server until the process is stopped (see the README). */
    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the server once per JVM and (re)reads the data file. */
    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api_data.json")), StandardCharsets.UTF_8));
        posts.clear();
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", 8585), 0);
        server.createContext("/", StubApiServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        if (path.equals("/flag.png")) {
            body = Files.readAllBytes(Paths.get("stubs/server/flag.png"));
            type = "image/png";
        } else if (path.equals("/ip")) {
            body = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                    .put("country", data.getString("country")).toString().getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("POST") && (path.equals("/api") || path.equals("/api2"))) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
            }
            form.put("path", path);
            posts.add(form);
            JSONObject answer = new JSONObject().put("status", "success");
            if ("app_data".equals(form.get("action"))) {
                answer = data.getJSONObject("app_data");
                for (int i = 0; i < data.getJSONArray("blocked_devices").length(); i++) {
                    if (data.getJSONArray("blocked_devices").getString(i).equals(form.get("device_id"))) {
                        answer = new JSONObject().put("status", "device_blocked").put("message", data.getString("blocked_message"));
                    }
                }
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
