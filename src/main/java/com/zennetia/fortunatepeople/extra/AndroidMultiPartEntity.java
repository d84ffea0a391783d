/*
 * Reports the upload progress of a multipart request body by wrapping the stream the body is
 * written to. writeTo hands the superclass a CountingOutputStream, which forwards each write to
 * the real stream and then tells the ProgressListener the running byte total.
 */
package com.zennetia.fortunatepeople.extra;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * <p>
 * This class is used to provide the progress that one gets while uploading the
 * video
 * <p>
 * Create the object of this class and pass while uploading the video. This
 * class helps to provide the percentage of the uploading process
 */
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;


    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        // A fresh counter is made for each writeTo, so writing the body again restarts the count
        // at zero. The count covers everything the superclass writes, including boundaries and
        // part headers.
        super.writeTo(new CountingOutputStream(outputStream, this.listener));
    }

    public static interface ProgressListener {
        /**
         * Receives the cumulative number of bytes written so far, not the size of the latest
         * chunk.
         */
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        /**
         * Called on every write with no null check, so a listener must be supplied.
         */
        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Bytes are counted only after the underlying write returns; for example, chunks of
            // 4096 and 100 bytes report 4096 and then 4196. Overriding this method passes whole
            // chunks through instead of FilterOutputStream's default byte-by-byte write.
            out.write(buffer, offset, length);
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

}
