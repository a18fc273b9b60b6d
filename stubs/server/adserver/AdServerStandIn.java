package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import tv.scene.extscreenad.opensdk.adapi.check.crypto.AdEncryptor;

/**
 * Stand-in for the ad SDK's services (tv.scene.extscreenad), which are not rebuilt: the ad server
 * (getAd), the point server (getPoint), the ad-config server and the data-collection server, and
 * the creatives and monitor URLs that ads name. An HTTP server on 127.0.0.1 that answers from the
 * ad data it is given (per slot code id, or per app key for the config) and records what the SDK
 * sends: requests, uploaded events and monitor hits. It speaks the SDK's wire encryption. Point
 * the SDK at it with the system property extscreenad.server.url set to url().
 */
public class AdServerStandIn implements Closeable {
    private final HttpServer server;
    private final Map<String, String> ads = new ConcurrentHashMap<>();
    private final Map<String, String> points = new ConcurrentHashMap<>();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Decrypted bodies of ad, point and config requests, in the order they came. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** The raw bodies of those requests, as they came over the wire. */
    public final List<String> rawRequests = new CopyOnWriteArrayList<>();
    /** Events uploaded to the data-collection server. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Every GET (creatives and monitor URLs), as path and query. */
    public final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The answer of getAd for a slot, as the ad server sends it. */
    public void putAd(String codeId, String answer) {
        ads.put(codeId, answer);
    }

    /** The answer of getPoint for a slot. */
    public void putPoints(String codeId, String answer) {
        points.put(codeId, answer);
    }

    /** The answer of ad-config for an app key. */
    public void putConfig(String appKey, String answer) {
        configs.put(appKey, answer);
    }

    /** Serves a creative at a path; returns its URL. */
    public String putFile(String path, byte[] data) {
        files.put(path, data);
        return url() + path;
    }

    public int count(String path) {
        int n = 0;
        for (String hit : hits) {
            if (hit.startsWith(path)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getRawQuery();
                hits.add(query == null ? path : path + "?" + query);
                byte[] file = files.get(path);
                if (file != null) {
                    reply(exchange, 200, file);
                } else {
                    reply(exchange, 200, AdEncryptor.encrypt("{\"code\":200}", true).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String body = read(exchange.getRequestBody());
            String plain = body.startsWith("{") ? body : AdEncryptor.decrypt(body);
            JSONObject request = new JSONObject(plain);
            String answer;
            if (path.endsWith("/data")) {
                events.add(request);
                answer = "{\"code\":200}";
            } else {
                rawRequests.add(body);
                requests.add(request);
                if (path.endsWith("/getAd")) {
                    String codeId = request.getJSONArray("imp").getJSONObject(0).getString("ad_mark");
                    answer = orNone(ads.get(codeId), "no ad for slot " + codeId);
                } else if (path.endsWith("/getPoint")) {
                    String codeId = request.getString("ad_id");
                    answer = orNone(points.get(codeId), "no points for slot " + codeId);
                } else if (path.endsWith("/ad-config")) {
                    String appKey = request.getString("app_key");
                    answer = orNone(configs.get(appKey), "unknown app key " + appKey);
                } else {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
            }
            reply(exchange, 200, AdEncryptor.encrypt(answer, true).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String orNone(String answer, String message) {
        return answer != null ? answer : "{\"code\":204,\"message\":\"" + message + "\"}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
