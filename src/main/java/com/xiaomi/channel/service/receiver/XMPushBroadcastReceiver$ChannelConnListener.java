package com.xiaomi.channel.service.receiver;

public interface XMPushBroadcastReceiver$ChannelConnListener {

    void onConnectionChanged(boolean isConnected, int type);
}
