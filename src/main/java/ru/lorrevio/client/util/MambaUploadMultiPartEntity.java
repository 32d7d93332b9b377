/*
 * Reports upload progress for a multipart body by wrapping the output stream in writeTo with a
 * counter that passes the running byte total to an optional listener after each write.
 * setProgressListener must be called before writeTo, because the listener is taken at that moment.
 */
package ru.lorrevio.client.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class MambaUploadMultiPartEntity extends MultipartEntity {

    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener pl) {
        this.progressListener = pl;
    }


    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call gets a new counter starting at zero, so a repeated write reports totals from
        // zero again.
        super.writeTo(new CountingOutputStream(outstream, this.progressListener));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        /**
         * Writes the whole slice in one call, not through FilterOutputStream's per-byte default,
         * and reports once per chunk: two 4096-byte chunks report 4096, then 8192.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.bytesWritten += len;
            if (this.listener != null) {
                this.listener.transferred(this.bytesWritten);
            }
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.bytesWritten++;
            if (this.listener != null) {
                this.listener.transferred(this.bytesWritten);
            }
        }

    }

    public static interface ProgressListener {
        /**
         * Receives the cumulative byte count, not the size of the latest chunk, on the thread
         * doing the writing.
         */
        void transferred(long num);
    }
}
