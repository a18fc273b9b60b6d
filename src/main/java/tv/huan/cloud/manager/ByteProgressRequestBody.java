/*
 * OkHttp request body that sends an in-memory byte array in 2048-byte chunks. After each flush it
 * reports the cumulative byte count against the total to the listener inherited from
 * FileProgressRequestBody.
 */
package tv.huan.cloud.manager;

import java.io.IOException;

import okio.BufferedSink;

public class ByteProgressRequestBody extends FileProgressRequestBody {

    protected final byte[] content;

    public ByteProgressRequestBody(final byte[] content,
                               String contentType,
                               ProgressListener progressListener) {
        // No file is given to the parent, so content length and writing come only from the byte
        // array.
        super(null, contentType, progressListener);
        this.content = content;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int size = 2048;
        // Ceiling division. For 5000 bytes, times is 2 + 1 = 3, giving chunks of 2048, 2048 and
        // 904. An empty array gives 0, so nothing is written and no progress is reported.
        int times = content.length / size + (content.length % size != 0 ? 1 : 0);
        int tempLength = 0;
        for (int i = 0; i < times; i++) {
            int byteCount = i != (times - 1) ? size : (content.length - tempLength);
            sink.buffer().write(content, tempLength, byteCount);
            sink.flush();
            tempLength = tempLength + byteCount;
            listener.progress(tempLength, content.length);
        }
    }
}
