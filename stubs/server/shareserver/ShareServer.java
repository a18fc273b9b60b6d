/*
 * Server stand-in: the share-code upload server of ApkCodeUploadManager, on 127.0.0.1 (the JDK's
 * HttpServer), keeping its files in a folder. Answers are JSON {code (0 = done), message, data}.
 *   POST /apk/uploadId   {fileName, fileSize, md5, chunks, code, ...} -> data: an upload id
 *   POST /apk/upload?uploadId=&chunk=   the chunk's bytes, stored
 *   POST /apk/quickUpload {param: {uploadId, md5, apkName}} -> data: the share of the file with
 *        that md5 when the server holds one (quickUploadFlag 1), else code 1
 *   POST /apk/merge      {param: {uploadId, md5, apkName}} -> the chunks joined in order; when
 *        their md5 is the one announced, the file is kept and gets its share code (6 digits, one
 *        per file): data {id (the client's code), apkName, md5, shareCode, apkLength, createDate,
 *        quickUploadFlag 0}; else code 2
 * Point the app at it with the system property apk.share.server.url set to url().
 */
package shareserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareServer implements Closeable {

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    /** Announced uploads by id. */
    private final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
    /** Shares of the kept files, by md5 and by share code. */
    private final Map<String, JsonObject> sharesByMd5 = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sharesByCode = new ConcurrentHashMap<>();
    /** Each request's path, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ShareServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apk/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The kept file that a share code stands for, or null. */
    public File file(String shareCode) {
        JsonObject share = sharesByCode.get(shareCode);
        return share == null ? null : new File(root, "files/" + share.get("md5").getAsString());
    }

    private synchronized void handle(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            JsonObject answer;
            if (path.equals("/apk/upload")) {
                answer = chunk(exchange.getRequestURI().getQuery(), in);
            } else {
                JsonObject body = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                answer = path.equals("/apk/uploadId") ? uploadId(body)
                        : path.equals("/apk/quickUpload") ? quickUpload(body.getAsJsonObject("param"))
                        : path.equals("/apk/merge") ? merge(body.getAsJsonObject("param"))
                        : answer(404, "no such call", null);
            }
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.get("code").getAsInt() == 404 ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (IOException ignored) {
                // the client hung up
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject uploadId(JsonObject body) {
        if (!body.has("md5") || !body.has("chunks")) {
            return answer(1, "md5 and chunks are needed", null);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, body);
        new File(root, "uploads/" + id).mkdirs();
        return answer(0, "ok", gson.toJsonTree(id));
    }

    private JsonObject chunk(String query, InputStream in) throws IOException {
        String id = null;
        int chunk = -1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("uploadId")) id = kv[1];
            if (kv[0].equals("chunk")) chunk = Integer.parseInt(kv[1]);
        }
        JsonObject upload = id == null ? null : uploads.get(id);
        if (upload == null || chunk < 0 || chunk >= upload.get("chunks").getAsInt()) {
            return answer(404, "no such upload or chunk", null);
        }
        Files.copy(in, new File(root, "uploads/" + id + "/" + chunk).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return answer(0, "ok", null);
    }

    private JsonObject quickUpload(JsonObject param) {
        JsonObject upload = uploads.get(param.get("uploadId").getAsString());
        JsonObject share = upload == null ? null : sharesByMd5.get(upload.get("md5").getAsString());
        if (share == null) {
            return answer(1, "the server holds no such file", null);
        }
        JsonObject quick = share.deepCopy();
        quick.addProperty("quickUploadFlag", 1);
        return answer(0, "ok", quick);
    }

    private JsonObject merge(JsonObject param) throws Exception {
        String id = param.get("uploadId").getAsString();
        JsonObject upload = uploads.remove(id);
        if (upload == null) {
            return answer(1, "no such upload", null);
        }
        File dir = new File(root, "uploads/" + id);
        try {
            return merge(param, upload, dir);
        } finally {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
            dir.delete();
        }
    }

    private JsonObject merge(JsonObject param, JsonObject upload, File dir) throws Exception {
        File merged = new File(dir, "merged");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (OutputStream out = Files.newOutputStream(merged.toPath())) {
            for (int i = 0; i < upload.get("chunks").getAsInt(); i++) {
                byte[] bytes = Files.readAllBytes(new File(dir, String.valueOf(i)).toPath());
                digest.update(bytes);
                out.write(bytes);
            }
        } catch (IOException e) {
            return answer(2, "a chunk is missing", null);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest.digest()) {
            md5.append(String.format("%02x", b));
        }
        if (!md5.toString().equals(upload.get("md5").getAsString())) {
            return answer(2, "md5 mismatch", null);
        }
        JsonObject share = sharesByMd5.get(md5.toString());
        if (share == null) {
            File kept = new File(root, "files/" + md5);
            kept.getParentFile().mkdirs();
            Files.move(merged.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String code;
            do {
                code = String.format("%06d", random.nextInt(1_000_000));
            } while (sharesByCode.containsKey(code));
            share = new JsonObject();
            share.add("id", upload.get("code"));
            share.add("apkName", param.get("apkName"));
            share.addProperty("md5", md5.toString());
            share.addProperty("shareCode", code);
            share.addProperty("apkLength", kept.length());
            share.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            share.addProperty("quickUploadFlag", 0);
            sharesByMd5.put(md5.toString(), share);
            sharesByCode.put(code, share);
        }
        return answer(0, "ok", share);
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("responseTime", System.currentTimeMillis());
        answer.add("data", data);
        return answer;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
