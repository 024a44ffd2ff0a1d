/*
 * Handles a server request to resend one voice packet. It looks up the sequence number in the
 * cache of the send task that isVoiceSplited selects, reloads that task with the cached data and
 * posts it to the TCP thread. Each resend raises the channel's byteCount by one, which
 * MediaStaticTask adds to its sent-all total. An unknown sequence or a stopped session does
 * nothing.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.MediaLog;

class ResendVoiceHandler implements ChannelDataListener {
    final MediaConnector connector;

    ResendVoiceHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.ResendVoice res = new MediaProto.ResendVoice();
        if (res.parse(data)) {
            MediaLog.logDebug(this, "Resend voice uid " + res.uid + " seq " + res.seq);
            if (this.connector.isVoiceSplited) {
                // The lock is the queue object itself and is held through the lookup, the reload
                // and the post.
                synchronized (this.connector.mSendVoiceExTask.voiceDataQueue) {
                    if (this.connector.mSendVoiceExTask.voiceDataQueue.containsKey(res.seq) && this.connector.running) {
                        SendVoiceExTask.VoiceExData oldData = this.connector.mSendVoiceExTask.voiceDataQueue.get(res.seq);
                        if (oldData != null) {
                            int data2Length;
                            // data2 may be null, in which case its length counts as 0.
                            if (oldData.data2 != null) {
                                data2Length = oldData.data2.length;
                            } else {
                                data2Length = 0;
                            }
                            // data1 must be non-null here, because its length is read without a
                            // check.
                            this.connector.mSendVoiceExTask.setData(oldData.data1, oldData.data1.length, oldData.data2, data2Length, oldData.codec, oldData.quality, oldData.seq, oldData.timestamp, oldData.silence);
                            this.connector.mTcpHandler.post(this.connector.mSendVoiceExTask);
                            if (this.connector.mClient != null) {
                                // Counts one resent packet.
                                this.connector.mClient.setByteCount(this.connector.mClient.getByteCount() + 1);
                            }
                            MediaLog.logDebug(this, "Resend Ex packet " + oldData.seq);
                        }
                    }
                }
            } else {
                synchronized (this.connector.mSendVoiceTask.voiceDataQueue) {
                    if (this.connector.mSendVoiceTask.voiceDataQueue.containsKey(res.seq) && this.connector.running) {
                        SendVoiceTask.VoiceData oldData = this.connector.mSendVoiceTask.voiceDataQueue.get(res.seq);
                        if (oldData != null) {
                            // The cached frame size and silence flag are sent again unchanged with
                            // the original seq.
                            this.connector.mSendVoiceTask.setData(oldData.data, oldData.codec, oldData.quality, oldData.encodeFrameSize, oldData.seq, oldData.timestamp, oldData.silence);
                            this.connector.mTcpHandler.post(this.connector.mSendVoiceTask);
                            if (this.connector.mClient != null) {
                                this.connector.mClient.setByteCount(this.connector.mClient.getByteCount() + 1);
                            }
                            MediaLog.logDebug(this, "Resend packet " + oldData.seq);
                        }
                    }
                }
            }
        }
    }
}
