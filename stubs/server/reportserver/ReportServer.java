/*
 * Server stand-in: the report server that ReportManager posts to (what the user opens from the
 * Home key), on 127.0.0.1 (the JDK's HttpServer). It keeps each report, the JSON body of a POST
 * with a "param", and answers {code: 0, message, responseTime}; anything else gets code 1 and is
 * not kept. Point the app at it with the system property eskit.api.base.url set to url().
 */
package reportserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer implements Closeable {

    private final HttpServer server;
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The reports kept, in the order they came. */
    public List<JsonObject> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            boolean report = "POST".equals(exchange.getRequestMethod()) && body.isJsonObject()
                    && body.getAsJsonObject().has("param");
            if (report) {
                reports.add(body.getAsJsonObject());
            }
            answer.put("code", report ? 0 : 1);
            answer.put("message", report ? "ok" : "no report");
        } catch (RuntimeException e) {
            answer.put("code", 1);
            answer.put("message", "no report");
        }
        answer.put("responseTime", System.currentTimeMillis());
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
