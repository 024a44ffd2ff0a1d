/*
 * Adapts an XmppIQHanlder to the push receiver's connection-listener interface and keeps that
 * handler; connection changes are ignored here.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;

class IQListenerAdapter implements XMPushBroadcastReceiver.ChannelConnListener {
    final XmppIQHanlder hanlder;
    IQListenerAdapter(XmppIQHanlder msgHanlder) {
        this.hanlder = msgHanlder;
    }

    @Override
    public void onConnectionChanged(boolean isConnected, int reason) {
    }
}
