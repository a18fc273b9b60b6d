/*
 * Streams a file as an OkHttp request body and reports cumulative progress to a listener after
 * every segment written. contentLength and writeTo both read the file's current length, so the
 * reported total matches the declared length only while the file stays unchanged.
 */
package tv.huan.cloud.manager;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件的请求体，每写出一段回调一次累计进度
 */
public class FileProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void progress(long written, long total);
    }

    private static final int SEGMENT_SIZE = 2048;

    protected final File file;
    protected final String contentType;
    protected final ProgressListener listener;

    public FileProgressRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType == null ? null : MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            long read;
            // Each step moves up to 2048 bytes into the sink and flushes them before reporting. A
            // 5000-byte file read in full segments reports 2048, 4096 and then 5000, each out of
            // 5000.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                listener.progress(written, total);
            }
        }
    }
}
