/*
 * Callback that receives parsed voice, extended voice or voice FEC messages, each with the IPInfo
 * of its source; FecReceiver uses it to deliver rebuilt packets.
 */
package com.duowan.mobile.xiaomi.media;

public interface VoiceListener {
	void onVoiceData(MediaProto.ChatQualityVoiceRes voiceRes, IPInfo ipInfo);
	void onVoiceExData(MediaProto.ChatQualityVoiceExRes voiceRes, IPInfo ipInfo);
	void onVoiceFecData(MediaProto.VoiceFecData fecData, IPInfo ipInfo);
}
