/*
 * Parses each incoming extended chat-quality voice packet and, if a voice listener is set, passes
 * it to onVoiceExData with the raw bytes and the current server address. In forced mode, every
 * packet that parses also signals the peer-alive listener as a ping.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

class ChatQualityVoiceExDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    ChatQualityVoiceExDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.ChatQualityVoiceExRes cver = new MediaProto.ChatQualityVoiceExRes();
        if (cver.parse(data)) {
            if (this.connector.mVoiceDataHandler != null) {
                // The raw bytes are attached only when a listener will receive the object.
                cver.rawPacket = data;
                this.connector.mVoiceDataHandler.onVoiceExData(cver, this.connector.mCurrentAddress);
            }
            if (SdkConfig.getInstance().isForced() &&
                    this.connector.mPeerAliveListener != null) {
                this.connector.mPeerAliveListener.onPing();
            }
        }
    }
}
