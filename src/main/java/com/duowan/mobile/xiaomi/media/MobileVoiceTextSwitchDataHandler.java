/*
 * Parses voice/text switch replies and passes their voice and text flags only to printLog. That
 * method has an empty body, so a reply changes no state.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;

class MobileVoiceTextSwitchDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    MobileVoiceTextSwitchDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.MobileVoiceTextSwitchRes resp = new MediaProto.MobileVoiceTextSwitchRes();
        if (resp.parse(data)) {
            this.connector.printLog("MobileVoiceTextSwitchRes, audio:" +
                    resp.voiceEnable + " text:" + resp.textEnable);
        }
    }
}
