/*
 * Receives each voice packet that MediaChannel has just written successfully.
 */
package com.duowan.mobile.xiaomi.media.channel;

public interface VoiceDataListener {
    void onVoiceData(byte[] data, int unused, int length);
}
