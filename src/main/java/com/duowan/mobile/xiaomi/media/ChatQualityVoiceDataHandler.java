/*
 * Parses each incoming chat-quality voice packet and, if a voice listener is set, hands it on with
 * the raw bytes and the connector's current server address. In forced mode, a successfully parsed
 * packet also signals the peer-alive listener as a ping.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

class ChatQualityVoiceDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    ChatQualityVoiceDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.ChatQualityVoiceRes cvr = new MediaProto.ChatQualityVoiceRes();
        if (cvr.parse(data)) {
            if (this.connector.mVoiceDataHandler != null) {
                // Attaches the unparsed bytes to the parsed object before the listener sees it.
                cvr.rawPacket = data;
                this.connector.mVoiceDataHandler.onVoiceData(cvr, this.connector.mCurrentAddress);
            }
            // The ping is sent for any packet that parses, even when no voice listener is set.
            if (SdkConfig.getInstance().isForced() &&
                    this.connector.mPeerAliveListener != null) {
                this.connector.mPeerAliveListener.onPing();
            }
        }
    }
}
