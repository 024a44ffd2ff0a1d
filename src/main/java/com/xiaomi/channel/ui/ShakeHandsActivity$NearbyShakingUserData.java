package com.xiaomi.channel.ui;

import android.view.View;

public class ShakeHandsActivity$NearbyShakingUserData {
    String nickname;
    String jid;
    int distance;
    /**
     * In the list screen, 7 and 1 count as already handshaken.
     */
    int handshakeState;
    String signature;
    String avatarUrl;
    String city;
    String region;
    View itemView;
    int gender = 0;
}
