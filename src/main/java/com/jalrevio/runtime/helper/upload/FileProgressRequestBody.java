package com.jalrevio.runtime.helper.upload;

import java.io.File;

/**
 * The upload body of the share-code uploads: the cloud's {@link
 * tv.huan.cloud.manager.FileProgressRequestBody} (a file, or the bytes of a subclass, written in
 * segments with the cumulative progress reported to its {@code ProgressListener}) under this
 * package's name.
 */
public class FileProgressRequestBody extends tv.huan.cloud.manager.FileProgressRequestBody {

    /** {@code contentType} is the body's media type, none when null. */
    public FileProgressRequestBody(File file, String contentType, ProgressListener listener) {
        super(file, contentType, listener);
    }
}
