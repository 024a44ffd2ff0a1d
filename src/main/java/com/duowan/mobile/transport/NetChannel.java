/*
 * Connection that exposes a selectable channel, is told when it is readable, and is driven by
 * periodic tick calls.
 */
package com.duowan.mobile.transport;

import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

/**
 * 连接，可为UDP或TCP
 * 
 */
public interface NetChannel {

    boolean isConnected();

    InetSocketAddress getRemoteAddress();

    void onReadable();

    SelectableChannel getSelectableChannel();

    void tick();

}
