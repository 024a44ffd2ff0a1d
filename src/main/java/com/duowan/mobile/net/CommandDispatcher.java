/*
 * Routes each received packet to a registered handler by looking at its header. dispatch asks
 * HeaderReader whether the top bit of the leading little-endian int is set. Such marked packets go
 * to a RawPacketHandler keyed by the 4-bit type, and all others go to a UriHandler keyed by the
 * 32-bit command at offset 4. Handlers live in two separate maps filled by the add and remove
 * methods, and a packet whose key has no handler is silently dropped.
 */
package com.duowan.mobile.net;

import android.util.SparseArray;

import java.nio.ByteBuffer;

public class CommandDispatcher {

    private SparseArray<UriHandler> flaggedHandlers;

    private SparseArray<RawPacketHandler> rawHandlers;

    public CommandDispatcher() {
        flaggedHandlers = new SparseArray<UriHandler>();
        rawHandlers = new SparseArray<RawPacketHandler>();
    }

    /**
     * dispatch commands to handlers
     *
     * @param pkg
     *            packet data; marked packets go to the raw handler of their type,
     *            others to the handler of their command
     */
    public void dispatch(ByteBuffer pkg, boolean fromUdp) {
        if (HeaderReader.isMarked(pkg)) {
            dispatchRaw(HeaderReader.readType(pkg), pkg);
        } else {
            dispatchFlagged(HeaderReader.readCmd(pkg), pkg, fromUdp);
        }
    }

    private void dispatchRaw(int type, ByteBuffer pkg) {
        RawPacketHandler ch = rawHandlers.get(type);

        if (null != ch) {
            ch.handle(pkg);
        }
    }

    private void dispatchFlagged(int cmd, ByteBuffer pkg, boolean fromUdp) {
        UriHandler ur = flaggedHandlers.get(cmd);

        if (ur != null) {
            ur.handle(pkg, fromUdp);
        }
    }

    /**
     * SparseArray.append replaces an existing entry with the same key, so registering a command
     * twice keeps only the last handler.
     */
    public void addHandler(int cmd, UriHandler ur) {
        flaggedHandlers.append(cmd, ur);
    }

    public void addRawHandler(int type, RawPacketHandler ch) {
        rawHandlers.append(type, ch);
    }

    public void removeHandler(int type) {
        flaggedHandlers.delete(type);
    }

    public void removeRawHandler(int type) {
        rawHandlers.delete(type);
    }

}
