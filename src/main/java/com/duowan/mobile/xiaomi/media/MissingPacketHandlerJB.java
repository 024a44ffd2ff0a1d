/*
 * Asks for lost sequence numbers reported by the jitter buffer through the player's
 * RequestListener, keeping a per-seq count so each one is requested at most once while it stays in
 * the map.
 */
package com.duowan.mobile.xiaomi.media;

import android.util.SparseArray;

class MissingPacketHandlerJB implements MissingPacketListener {

    private static final int RETRY_TIME = 1;
    private static final int MISSING_MAP_SIZE = 20;
    private SparseArray<Integer> missingMap; /* seq, retry count */

    MissingPacketHandlerJB(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        missingMap = new SparseArray<Integer>();
    }

    final AudioPlayer audioPlayer;

    @Override
    public void missingPacket(int seq) {
        // New entries start at 1 and RETRY_TIME is 1, so a known seq is never requested again. A
        // first report is recorded even when no listener is set.
        if (missingMap.indexOfKey(seq) >= 0) {
            if (missingMap.get(seq) < RETRY_TIME) {
                int count = missingMap.get(seq) + 1;
                missingMap.put(seq, count);
                if (audioPlayer.mReqMissingPacket != null) {
                    audioPlayer.mReqMissingPacket.onReq(seq, audioPlayer.uid);
                }
            }
        } else {
            missingMap.put(seq, 1);
            if (audioPlayer.mReqMissingPacket != null) {
                audioPlayer.mReqMissingPacket.onReq(seq, audioPlayer.uid);
            }
        }

        // Once more than 20 seqs are held, the whole map is dropped, after which any of them can
        // be requested again.
        if (missingMap.size() > MISSING_MAP_SIZE) {
            missingMap.clear();
        }
    }
}
