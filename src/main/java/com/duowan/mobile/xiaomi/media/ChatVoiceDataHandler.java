/*
 * Parses each received packet as a ChatVoice and, when parsing succeeds, hands it to the
 * connector's voice handler with the current address.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

/**
 * Passes parsed plain voice packets to the voice listener, as ChatQualityVoiceDataHandler does for
 * quality voice.
 */
class ChatVoiceDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    ChatVoiceDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.ChatVoice voice = new MediaProto.ChatVoice();
        // Packets that fail to parse are dropped without any callback.
        if (voice.parse(data)) {
            if (this.connector.mVoiceDataHandler != null) {
                voice.rawPacket = data;
                this.connector.mVoiceDataHandler.onVoiceData(voice, this.connector.mCurrentAddress);
            }
            // When SdkConfig reports forced mode, a voice packet also counts as a ping from the
            // peer.
            if (SdkConfig.getInstance().isForced() &&
                    this.connector.mPeerAliveListener != null) {
                this.connector.mPeerAliveListener.onPing();
            }
        }
    }
}
