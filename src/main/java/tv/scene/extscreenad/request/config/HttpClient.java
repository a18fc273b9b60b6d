/*
 * Wraps one OkHttpClient with equal connect, read and write timeouts and issues asynchronous GET,
 * JSON POST and file download requests. When SdkFlags.ENCRYPT_ENABLED is set, POST bodies go
 * through AdEncryptor.encrypt before sending and response bodies through AdEncryptor.decrypt
 * before delivery. Results of get and post reach the AdResponseCallback through the shared
 * UiDispatcher. Failures, non-2xx statuses and empty decrypted bodies are all reported as onError
 * with code 20. Downloads are handed to DownloadCallback together with this client, and
 * writeResponseToFile streams a response body into a file.
 */
package tv.scene.extscreenad.request.config;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.scene.extscreenad.SdkFlags;
import tv.scene.extscreenad.opensdk.adapi.check.crypto.AdEncryptor;

public class HttpClient {
    private OkHttpClient client;
    private final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared UiDispatcher instance through which execute posts both success and error results to
     * the callback.
     */
    UiDispatcher dispatcher = UiDispatcher.getInstance();

    /**
     * timeout is in seconds and applies to each phase separately; for example, 10 allows up to 10
     * seconds to connect, 10 per read and 10 per write.
     */
    public HttpClient(int timeout) {
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }

    public void get(String url, AdResponseCallback<String> listener) {
        final Request request = new Request.Builder().url(url).build();
        execute(request, listener);
    }


    /**
     * 发送 JSON 数据，开启加密时先加密
     */
    public void post(String url, String data, boolean isEncrypt, AdResponseCallback<String> listener) {
        try {
            // isEncrypt only matters when the global flag is on; with encryption off, data is sent
            // exactly as given and isEncrypt is ignored.
            if (SdkFlags.ENCRYPT_ENABLED) {
                String encryptDataString = AdEncryptor.encrypt(data, isEncrypt);
                data = encryptDataString;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(jsonMediaType, data))
                    .build();

            // Errors thrown before this point (encryption or building the request) call
            // listener.onError directly on the caller's thread, not through the dispatcher.
            execute(request, listener);
        } catch (Exception e) {
            // a failed encryption or a malformed url answers as a failed request
            listener.onError(20, e.toString());
        }

    }

    public void post(String url, String data, AdResponseCallback<String> listener) {
        // Defaults isEncrypt to true.
        post(url, data, true, listener);
    }


    public void download(final File file, String url, final AdResponseCallback<String> listener) {
        final Request request = new Request.Builder().url(url).build();
        // Bypasses execute, so no decryption and no dispatcher hop happen here; DownloadCallback
        // receives this client, the listener and the target file.
        client.newCall(request).enqueue(new DownloadCallback(this, listener, file));
    }

    /**
     * Returns true only if the whole body was copied; writing starts from an empty file, replacing
     * earlier content. On a read or write exception the partial file is deleted and false is
     * returned. Both streams are closed in finally, and close errors are swallowed.
     */
    boolean writeResponseToFile(File file, Response response) {
        boolean isSuc = false;
        InputStream inputStream = response.body().byteStream();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Buffer of 1024 * 10 = 10240 bytes per read.
            byte[] data = new byte[1024 * 10];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }
            isSuc = true;
        } catch (Exception e) {
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }

        return isSuc;
    }


    private void execute(final Request request, final AdResponseCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // onFailure runs on OkHttp's callback thread; the error is re-posted through the
                // dispatcher before reaching the callback.
                dispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(20, e == null ? "failure" : e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 404 or 500, for example, produces onError(20, ...) with the same code as a
                    // dropped connection, so callers cannot tell them apart by code.
                    if (!response.isSuccessful()) {
                        // A non-2xx status is routed into onFailure, so callers see it exactly
                        // like a network error. Its body is closed unread.
                        response.close();
                        onFailure(null, new IOException("response.isSuccessful():false"));
                        return;
                    }
                    // string() reads the entire body into memory and closes it, so the body cannot
                    // be read again afterwards.
                    final String responseText = response.body().string();
                    String body = responseText;
                    if (SdkFlags.ENCRYPT_ENABLED) {
                        // Decryption runs on the OkHttp thread, before the dispatcher hop, so only
                        // the final text is handed to the runnable.
                        body = AdEncryptor.decrypt(body);
                    }
                    final String encrypt = body;
                    dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null result, for example when decryption yields nothing,
                            // becomes an error instead of onSuccess; because this runs inside the
                            // dispatched runnable, onFailure posts a second runnable for it.
                            if (!TextUtils.isEmpty(encrypt)) {
                                callback.onSuccess(encrypt);
                            } else {
                                onFailure(null, new IOException("response.isSuccessful():false encrypt failed"));
                            }
                        }
                    });

                } catch (Exception e) {
                    // Reading or decryption exceptions land here; their message is appended to the
                    // error text after a colon.
                    onFailure(null, new IOException("response.isSuccessful():false :" + e.getMessage()));
                }
            }
        });
    }
}
