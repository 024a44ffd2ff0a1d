/*
 * Reacts to integer values that the media library's ValueListener reports for the call with
 * peerId. Values 903 and 905 end any active call, 901 calls AudioCallUtils.access$4100 with the
 * context and peer, and any other value is ignored. Each handled value is logged before its
 * action.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.duowan.mobile.xiaomi.media.ValueListener;
import com.xiaomi.channel.common.utils.MyLog;

final class VoipMediaListener implements ValueListener {
    VoipMediaListener(Context context, String peerId) {
        this.context = context;
        this.peerId = peerId;
    }

    @Override
    public void onValue(int value) {
        switch (value) {
            case 903:
                MyLog.warn("VOIP: drop call because disconnect with the media server.");
                AudioCallUtils.endCallIfActive();
                break;
            case 901:
                MyLog.info("VOIP: connect with the media server.");
                AudioCallUtils.access$4100(context, peerId);
                break;
            case 905:
                MyLog.warn("VOIP: YYMedia reports MEDIA_PEER_NOT_ALIVE.");
                AudioCallUtils.endCallIfActive();
                break;
        }
    }

    final Context context;
    final String peerId;
}
