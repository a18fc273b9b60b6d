/*
 * Uploads an in-memory byte array as a request body, writing it in 2 KiB pieces and reporting the
 * bytes written after each piece.
 */
package com.jalrevio.runtime.helper.upload;

import java.io.IOException;

import okio.BufferedSink;

/**
 * <pre>
 *     desc   : 上传byte
 * </pre>
 */
public class ByteProgressRequestBody extends FileProgressRequestBody {

    protected final byte[] content;

    public ByteProgressRequestBody(byte[] content, String contentType, ProgressListener listener) {
        super(null, contentType, listener);
        this.content = content;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //一次写入2k
        int chunk = 1 << 11;
        // Ceiling division: 5000 bytes give 2 + 1 = 3 loops that write 2048, 2048 and 904 bytes,
        // with progress 2048, 4096 and 5000. An empty array gives 0 loops and no progress call.
        int loopCount = content.length / chunk + (content.length % chunk == 0 ? 0 : 1);
        int startIndex = 0;
        for (int i = 0; i < loopCount; i++) {
            int writeBytes = (i == loopCount - 1 ? (content.length - startIndex) : chunk);
            sink.buffer().write(content, startIndex, writeBytes);
            sink.flush();
            startIndex += writeBytes;
            listener.progress(startIndex, content.length);
        }
    }
}
