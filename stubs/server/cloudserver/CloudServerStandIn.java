/*
 * Server stand-in: the cloud API and object store of the virtual apps' cloud strategy (type 3,
 * UploadManager), a server that can't be had. An HTTP server on 127.0.0.1 (the JDK's HttpServer)
 * that keeps files in a folder:
 *   POST {apiUrl}/cloud/upload/id    {path, type, pkgName, ...}: opens an upload to the store key
 *                                    "path", answers {code 0, data {uploadId}}
 *   POST {apiUrl}/cloud/upload       multipart "uploadId" and "file": stores the file at its key;
 *                                    an APK (type 0) is indexed by its package and its own md5
 *   POST {apiUrl}/cloud/apk/exist    {packageName, md5}: {code 0, data {exist}}
 *   POST {apiUrl}/cloud/file/delete  {deviceId, path}: deletes {deviceId}/{path}; code 1 if none
 *   POST {apiUrl}/cloud/action/report: records the reported fields (actions())
 *   GET  {storeUrl}{key}             the stored file, or 404
 */
package cloudserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServerStandIn implements Closeable {

    private final Gson gson = new Gson();
    private final File root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Map<String, Object>> uploads = new ConcurrentHashMap<>();
    private final Set<String> apks = ConcurrentHashMap.newKeySet();
    private final List<Map<String, Object>> actions = new CopyOnWriteArrayList<>();

    /** Serves and stores the files under root. */
    public CloudServerStandIn(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cloud/", this::api);
        server.createContext("/store/", this::store);
        server.setExecutor(executor);
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String storeUrl() {
        return apiUrl() + "/store/";
    }

    /** The stored file at a store key (it may not exist). */
    public File file(String key) {
        return new File(root, key);
    }

    /** The reported actions, in order, each as the fields sent. */
    public List<Map<String, Object>> actions() {
        return actions;
    }

    private void store(HttpExchange exchange) throws IOException {
        try {
            File file = file(exchange.getRequestURI().getPath().substring("/store/".length()));
            if (!inRoot(file) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> answer;
            if (path.equals("/cloud/upload")) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> params = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                switch (path) {
                    case "/cloud/upload/id": answer = uploadId(params); break;
                    case "/cloud/apk/exist": answer = ok(Map.of("exist", apks.contains(params.get("packageName") + "-" + params.get("md5")))); break;
                    case "/cloud/file/delete": answer = delete(params); break;
                    case "/cloud/action/report": actions.add(params); answer = ok(null); break;
                    default: exchange.sendResponseHeaders(404, -1); return;
                }
            }
            byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> uploadId(Map<String, Object> params) {
        Object key = params.get("path");
        if (!(key instanceof String) || !inRoot(file((String) key))) {
            return error("no valid path");
        }
        String id = UUID.randomUUID().toString();
        uploads.put(id, params);
        return ok(Map.of("uploadId", id));
    }

    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] id = parts.get("uploadId");
        Map<String, Object> upload = id == null ? null : uploads.remove(new String(id, StandardCharsets.UTF_8));
        byte[] content = parts.get("file");
        if (upload == null || content == null) {
            return error("no such upload");
        }
        File file = file((String) upload.get("path"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        if (Double.valueOf(0).equals(upload.get("type"))) {
            apks.add(upload.get("pkgName") + "-" + md5(content));
        }
        return ok(null);
    }

    private Map<String, Object> delete(Map<String, Object> params) {
        File file = file(params.get("deviceId") + "/" + params.get("path"));
        return inRoot(file) && file.isFile() && file.delete() ? ok(null) : error("no such file");
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private boolean inRoot(File file) {
        try {
            return file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        return Map.of("code", 1, "message", message);
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
