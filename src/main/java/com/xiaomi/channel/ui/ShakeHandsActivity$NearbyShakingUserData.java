package com.xiaomi.channel.ui;

import android.view.View;

public class ShakeHandsActivity$NearbyShakingUserData {
    String nickName;
    String userId;
    int distance;
    /**
     * In the list screen, 7 and 1 count as already handshaken.
     */
    int relation;
    String sign;
    String image;
    String city;
    String region;
    View view;
    int gender = 0;
    String sex;
    int verifiedType;
}
