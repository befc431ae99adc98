/*
 * Request body that streams a file to the sink in 256-byte chunks and reports integer upload
 * percentages to a listener. contentLength returns the file size, and writeTo reopens the file
 * each time it is called.
 */
package com.raltalia.bms.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private final File mFile;
    private final ProgressListener mListener;
    private static final int DEFAULT_BUFFER_SIZE = 256;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.mFile = file;
        this.mListener = listener;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int len;
        long uploaded = 0;

        try (FileInputStream in = new FileInputStream(mFile)) {
            while ((len = in.read(buffer)) != -1) {
                // progress is reported before the chunk is written
                mListener.onProgress((int) (100L * uploaded / fileLength));
                uploaded += len;
                sink.write(buffer, 0, len);
            }
            // Sent after the last chunk so every upload ends at 100. An empty file gets only this
            // report, because the loop body never runs and never divides by the zero length.
            mListener.onProgress(100);
        }
    }
}
