package com.xiaomi.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that keeps reporting end of stream once the underlying
 * stream has reached it.
 */
public final class TerminatingInputStream extends FilterInputStream {

    private boolean eof;

    public TerminatingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Once the underlying stream has returned -1, further reads return -1 without calling it
        // again.
        if (eof) {
            // previous read operation has encountered EOF of the underlying stream
            return -1;
        }
        int nread = super.read(buffer, offset, length);
        if (nread == -1) {
            this.eof = true;
        }
        return nread;
    }


}
