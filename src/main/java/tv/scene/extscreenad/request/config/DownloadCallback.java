/*
 * Ends an OkHttp download in one of three ways: a transport failure, a non-success status, or a
 * body that could not be written all report error 20, and a body that
 * HttpClient.writeResponseToFile stored reports the file's absolute path. Every outcome, failures
 * included, reaches the listener through the client's dispatcher rather than on OkHttp's thread.
 */
package tv.scene.extscreenad.request.config;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Writes a download's body to its file and answers, on the main thread, the file's path or error
 * 20.
 */
public class DownloadCallback implements Callback {
    private final HttpClient httpClient;
    private final AdResponseCallback<String> listener;
    private final File file;

    public DownloadCallback(HttpClient httpClient, AdResponseCallback<String> listener, File file) {
        this.httpClient = httpClient;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // The unread body is closed on this branch; an open OkHttp response keeps its
            // connection from being reused.
            response.close();
            fail("download failed, http " + response.code());
        } else if (httpClient.writeResponseToFile(file, response)) {
            httpClient.dispatcher.post(() -> listener.onSuccess(file.getAbsolutePath()));
        } else {
            fail("download failed, writing " + file);
        }
    }

    private void fail(String msg) {
        httpClient.dispatcher.post(() -> listener.onError(20, msg));
    }
}
