/*
 * Message body contract in which callers size their buffers from bodySize before calling
 * writeBody.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;

public interface Marshallable {

    void readBody(ByteBuffer buf);

    ByteBuffer writeBody(ByteBuffer buf);

    int bodySize();

}
