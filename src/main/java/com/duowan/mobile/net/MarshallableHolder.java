/*
 * Frames a Marshallable as a stat message: an 18-byte header holds the total length,
 * URI_STAT_TO_MS, RES_CODE, the prober's seqNo and the body size divided by 6, and the body
 * follows.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.player.ConnectionHub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MarshallableHolder<T extends Marshallable> {
    public T payload;

    public int size() {
        return ShortHeader.SIZE + 8 + payload.bodySize();
    }

    public ByteBuffer write(ByteBuffer buf) {
        int totalLen = size();

        // A buffer whose limit is below size() yields null instead of a partial message; otherwise
        // the result is flipped and ready to write.
        if (buf.limit() < totalLen) {
            buf = null;
        } else {
            buf.clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(totalLen);
            buf.putInt(UriHandler.URI_STAT_TO_MS);
            buf.putShort(UriHandler.RES_CODE);
            buf.putInt(ConnectionHub.getConnProber().seqNo);
            buf.putInt(payload.bodySize() / 6);
            payload.writeBody(buf);
            buf.flip();
        }

        return buf;
    }
}
