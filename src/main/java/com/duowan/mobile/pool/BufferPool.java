/*
 * Contract for a pool that lends ByteBuffers and takes them back.
 */
package com.duowan.mobile.pool;

import java.nio.ByteBuffer;

public interface BufferPool {
    public ByteBuffer borrow();

    public boolean giveBack(ByteBuffer pbuf);

    public ByteBuffer transform(ByteBuffer pbuf);

    public void reset();
}
