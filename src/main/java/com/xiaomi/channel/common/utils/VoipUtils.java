/*
 * Answers VOIP queries as if VOIP is absent: no call status text, not supported, not available.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;

import com.xiaomi.channel.common.network.UserStatus;

public class VoipUtils {

    public String getCallStatus(UserStatus status, Context context) {
        return "";
    }

    public boolean isVoipSupported() {
        return false;
    }

    public boolean isVoipAvailable(Context context) {
        return false;
    }

    /**
     * Calls are available exactly when VOIP is, so this is false here as well.
     */
    public boolean isCallAvailable(Context context) {
        return isVoipAvailable(context);
    }

    /**
     * Without VOIP there is never a call going on.
     */
    public boolean isInCall() {
        return false;
    }

}
