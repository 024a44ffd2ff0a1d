package com.xiaomi.channel.sync;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Decompresses the wrapped entity's body as gzip on read.
 */
class GzipHttpEntity extends HttpEntityWrapper {
    public GzipHttpEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // the wrapped entity's getContent() decides about repeatability
        InputStream wrappedin = wrappedEntity.getContent();
        // GZIPInputStream reads the header here, so a non-gzip body fails with IOException on this
        // call.
        return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }
}
